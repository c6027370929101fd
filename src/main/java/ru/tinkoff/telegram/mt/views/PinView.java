/*
 * Custom view that draws a text line and PIN_LENGTH dots. The owner drives it through setPrompt,
 * setFilledCount and setError, each of which changes the state and redraws. A new prompt or a
 * digit count clears any error, and an error resets the count to zero, so callers must set an
 * error after anything that resets the prompt. The height defaults to 80 dp, and the width follows
 * the parent.
 */
package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * PIN indicator: a prompt line above one dot per digit. Entered digits show in the digit colour,
 * the rest in the empty colour; the error state paints the message and all dots in the error colour
 * until the next digit or prompt.
 */
public class PinView extends View {

    /**
     * Also the length PinActivity waits for before it sends or compares a PIN.
     */
    public static final int PIN_LENGTH = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CharSequence prompt = "";
    /**
     * Non-null means the error state; when drawn it takes the place of the prompt.
     */
    private CharSequence error;
    private int filled;
    private int textColor = Color.DKGRAY;
    private int errorColor = Color.RED;
    private int digitColor = Color.BLUE;
    private int emptyColor = Color.LTGRAY;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * density);
    }

    public void setPrompt(CharSequence prompt) {
        this.prompt = prompt;
        error = null;
        filled = 0;
        invalidate();
    }

    public void setFilledCount(int filled) {
        this.filled = filled;
        error = null;
        invalidate();
    }

    public void setError(CharSequence message) {
        error = message;
        filled = 0;
        invalidate();
    }

    public boolean isErrorState() {
        return error != null;
    }

    public CharSequence getShownText() {
        return error != null ? error : prompt;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        errorColor = color;
        invalidate();
    }

    public void setDigitColor(int color) {
        digitColor = color;
        invalidate();
    }

    public void setEmptyColor(int color) {
        emptyColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the parent's; the height is 80 dp unless the parent's spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(80 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        paint.setColor(error != null ? errorColor : textColor);
        CharSequence text = getShownText();
        canvas.drawText(text, 0, text.length(), cx, 28 * density, paint);
        float step = 28 * density;
        // Centres the dots with 28 dp between them, so the first dot is 42 dp left of centre; at
        // density 1 and width 300, the dots sit at x 108, 136, 164 and 192.
        float left = cx - step * (PIN_LENGTH - 1) / 2f;
        for (int i = 0; i < PIN_LENGTH; i++) {
            // In the error state every dot takes the error colour, whatever the filled count.
            paint.setColor(error != null ? errorColor : i < filled ? digitColor : emptyColor);
            canvas.drawCircle(left + i * step, 60 * density, 7 * density, paint);
        }
    }
}
