/*
 * A text span whose color can still be changed; each redraw paints the current value.
 */
package ru.tinkoff.telegram.mt.utils;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class MutableColorSpan extends CharacterStyle implements UpdateAppearance {
    private int color;

    public MutableColorSpan(int color) {
        this.color = color;
    }

    /**
     * Keeps the RGB bits and replaces the top byte: alpha 0x80 turns 0xFF336699 into 0x80336699.
     */
    public void setAlpha(int alpha) {
        color = (color & 0x00ffffff) | (alpha << 24);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
    }
}
