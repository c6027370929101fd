/*
 * Builds a keypad of four rows by three columns entirely in code and reports taps to a single
 * OnKeyListener: digits as characters and the bottom-right key as a delete. A blank cell keeps
 * zero in the middle column. It has no click handler and is left out of the list that the colour
 * setters walk. The PIN screen registers itself as the listener and styles the keypad through the
 * theme helpers.
 */
package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.telegram.mt.R;

/**
 * On-screen keypad for the PIN: digits 1-9, 0 and a delete key.
 */
public class CustomDigitKeyBoard extends LinearLayout {

    public interface OnKeyListener {
        void onDigit(char digit);

        void onDelete();
    }

    /**
     * Read left to right, three per row; the space is the blank cell and '<' is the delete key.
     */
    private static final String KEYS = "123456789 0<";

    private final List<TextView> keys = new ArrayList<>();
    private OnKeyListener listener;

    public CustomDigitKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Each row is 56 dp tall.
        int height = Math.round(56 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            // A new row starts at indices 0, 3, 6 and 9; index 0 comes first, so row is never null
            // when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            final char c = KEYS.charAt(i);
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(24);
            // The space trims to an empty label.
            key.setText(c == '<' ? context.getString(R.string.mt_delete) : String.valueOf(c).trim());
            if (c != ' ') {
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before a listener is set do nothing.
                        if (listener == null) {
                            return;
                        }
                        if (c == '<') {
                            listener.onDelete();
                        } else {
                            listener.onDigit(c);
                        }
                    }
                });
                keys.add(key);
            }
            // Zero width with weight 1 splits every row into three equal cells.
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    public void setThemeColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
    }

    public void setPressedColor(int color) {
        for (TextView key : keys) {
            // Each key gets its own drawable, because a drawable tracks the pressed state of the
            // one view it is set on.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            key.setBackgroundDrawable(background);
        }
    }
}
