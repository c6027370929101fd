/*
 * Draws a progress indicator: a "position / total" caption above two rounded bars along the bottom
 * edge, a full-width track and a fill whose length follows the position. The caption is a private
 * TextView that is never added to a parent; this view measures it in onMeasure, lays it out in
 * onLayout and draws it onto its own canvas. setPosition updates the caption and the fill and asks
 * for a new layout. onLayout then recomputes both bars from the current width.
 */
package ru.tinkoff.core.smartfields.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.tinkoff.core.smartfields.R;

/**
 * Класс, позволяющий отрисовать собственный полоску состояния
 */
public class ProgressView extends View {

    /**
     * Первоначальная позиция
     */
    public static final int INITIAL_POSITION = 1;

    //позиция и максимальное значение
    private int position = 0;
    /**
     * Divisor for the fill length; a total of 0 or less is treated as 1 in that formula.
     */
    private int total = 100;
    /**
     * Replaced from resources in init before the bars are created, because the corner radius is
     * derived from it.
     */
    private int barHeight = 36;

    private TextView textView;

    private Drawable back;
    private Drawable front;

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters here: barHeight must be read before createBar runs, and the caption's style
     * must be set before setPosition gives it text.
     */
    private void init() {
        textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        barHeight = getContext().getResources().getDimensionPixelSize(R.dimen.core_progress_bar_height);
        back = createBar(ContextCompat.getColor(getContext(), R.color.core_progress_bar_back));
        front = createBar(ContextCompat.getColor(getContext(), R.color.core_focused_color));

        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.core_progress_bar_text_color));

        float textPixelSize = getContext().getResources().getDimension(R.dimen.core_progress_bar_text_size);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixelSize);

        //устанавливаем начальное состояние
        setPosition(INITIAL_POSITION);
    }

    /**
     * This method sets new position under previous total value
     */
    public void setPosition(int position) {
        setPosition(position, total);
    }

    /**
     * Before the first layout the width is 0, so the fill gets only its minimum length until
     * onLayout recomputes it.
     */
    public void setPosition(int position, int total) {
        this.position = position;
        this.total = total;
        textView.setText(String.format(getTextPattern(), position, total));
        // Example: position 30, total 120 and width 400 give 30 * 400 / 120 = 100 px. The product
        // is taken before dividing, so integer division does not drop the result to 0.
        changeBarLength(front, position * getWidth() / Math.max(total, 1));
        // The caption's width can change with new numbers, so the view is measured again.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        changeBarLength(back, getWidth());
        changeBarLength(front, position * getWidth() / Math.max(total, 1));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //пытаемся установить текст, чтобы узнать, насколько большим он получился
        textView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // The text is measured at its natural size. Width is the text width, capped by an AT_MOST
        // limit, unless the parent fixes it. Height is the text height plus barHeight, for example
        // 40 + 36 = 76.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(textView.getMeasuredWidth(), widthSize);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = textView.getMeasuredWidth();
        } else {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(textView.getMeasuredHeight() + barHeight, heightSize);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = textView.getMeasuredHeight() + barHeight;
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in the order caption, track, fill, so the fill covers the track.
        textView.draw(canvas);
        back.draw(canvas);
        front.draw(canvas);
    }

    /**
     * Sets bar bounds for the given length at the bottom of the view
     */
    private void changeBarLength(Drawable bar, int length) {
        final int h = getHeight();
        // The length never drops below twice the radius, which equals barHeight, so the rounded
        // ends fit even at position 0.
        bar.setBounds(0, h - barHeight, Math.max(length, getCornerRadius() * 2), h);
    }

    /**
     * Creates single bar with rounded corners
     */
    private Drawable createBar(int color) {
        final int radius = getCornerRadius();
        final Shape shape = new RoundRectShape(new float[] {radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        final ShapeDrawable d = new ShapeDrawable(shape);
        d.getPaint().setColor(color);
        d.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        d.getPaint().setAntiAlias(true);
        // The height is still 0 here, so these bounds are provisional until onLayout sets them.
        changeBarLength(d, barHeight);
        return d;
    }

    /**
     * Calculates effective bar corner radius
     */
    private int getCornerRadius() {
        // Half the bar height, so the ends form full semicircles.
        return barHeight  >> 1;
    }

    /**
     * Subclasses may override this; the pattern must take two integer arguments, position first
     * and total second.
     */
    protected String getTextPattern() {
        return "%d / %d";
    }
}
