package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.widget.TextView;

import ru.tinkoff.telegram.mt.R;

/**
 * The primary card's row: a ShowCardView with a "primary card" caption under the number.
 */
public class PrimaryShowCardView extends ShowCardView {

    private final TextView caption;

    public PrimaryShowCardView(Context context) {
        super(context);
        caption = new TextView(context);
        caption.setText(R.string.mt_primary_card);
        caption.setTextSize(13);
        texts.addView(caption);
    }

    public void setPrimaryTitleColor(int color) {
        caption.setTextColor(color);
    }
}
