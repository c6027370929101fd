/*
 * Custom view that draws an orange banner. It has a full-width rectangle with white text on the
 * left and a close icon on the right, plus a small triangle hanging below that points at arrowX.
 * The constructor loads the icon and text and sets up both paints. onMeasure fixes the height and
 * takes the offered width. onLayout computes the rectangle, arrow path and icon bounds, and onDraw
 * only paints them. Because the shapes come from onLayout, setArrowX and setArrowInvisible take
 * effect only after the next layout. onTouchEvent dims the icon while it is pressed and, on
 * release, reports a close or an action to the Interaction listener.
 */
package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import ru.tinkoff.telegram.mt.R;

public class OrangeBannerView extends View
{
    private Interaction interaction;

    private Drawable closeDrawable = null;
    /**
     * 8dp in pixels; used both as the height of the arrow band at the bottom and as the overlap
     * BannerSpikeLayout applies.
     */
    private int arrowSize = 0; //dx, dy
    private int arrowX = 0;
    private DisplayMetrics dm = null;
    private Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
    private Paint pText = new Paint( Paint.ANTI_ALIAS_FLAG );
    private Rect r = new Rect();
    private Path arrowPath = new Path();
    private Paint.FontMetrics fm = new Paint.FontMetrics();

    private String text;
    private int defPadding;


    public OrangeBannerView( Context context ) {
        super( context );

        //init
        closeDrawable  = ContextCompat.getDrawable( context, R.drawable.ic_close_white );
        text = context.getString( R.string.mt_send_money_banner_text );

        dm = getContext().getResources().getDisplayMetrics();
        arrowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        defPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);

        p.setColor(0xFFEDAE0D);
        p.setStrokeWidth(3);
        p.setStyle(Paint.Style.FILL_AND_STROKE);

        pText.setColor(Color.WHITE);
        pText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. The fixed 48dp includes the arrow band, so the rectangle is
        // 48dp minus arrowSize tall.
        int height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 48 , dm );
        int width = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int h = getHeight();
        int w = getWidth();

        // The bottom arrowSize pixels hold only the arrow. For example, at density 2: h 96, arrowSize
        // 16, rectangle 80 tall, base half-width 11. The shapes are built here, so setArrowX and
        // setArrowInvisible show only after the next layout.
        int contentHeight = h - arrowSize;
        r.set( 0, 0, w, contentHeight );

        // 0.7 times arrowSize, truncated; arrowSize 16 gives 11.
        int arrowHalfWidth = (int) (arrowSize * 0.7f);
        arrowPath.reset();
        arrowPath.moveTo((arrowX), h);
        arrowPath.lineTo(arrowX + arrowHalfWidth, contentHeight);
        arrowPath.lineTo(arrowX - arrowHalfWidth, contentHeight);
        arrowPath.lineTo(arrowX, h);
        arrowPath.close();

        int closeW = closeDrawable.getIntrinsicWidth();
        int closeH = closeDrawable.getIntrinsicHeight();
        int closeStartX = w - defPadding - closeW;
        // Centered within the rectangle, not within the full height that includes the arrow band.
        int closeStartY = (contentHeight - closeH) >> 1;
        closeDrawable.setBounds(
                closeStartX,
                closeStartY,
                closeStartX + closeW,
                closeStartY + closeH);
    }

    public int getArrowSize() {
        return arrowSize;
    }

    public void setArrowX(int arrowX) {
        this.arrowX = arrowX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(r, p );
        canvas.drawPath(arrowPath, p);

        int h = getHeight();
        int contentHeight = h - arrowSize;
        closeDrawable.draw( canvas );

        int textX = defPadding;
        pText.getFontMetrics( fm );
        // ascent is negative, so this centers the text in the rectangle. Example: contentHeight
        // 80, ascent -30, descent 8 gives (80 + 22) >> 1 = 51 as the baseline.
        int textY = (contentHeight - (int)(fm.ascent + fm.descent)) >> 1;
        canvas.drawText( text, textX, textY, pText );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean touchUp = act == MotionEvent.ACTION_UP;

        boolean inOnClose = closeDrawable.getBounds().contains(x, y);
        // Action area is everything left of the icon minus a 24 px gap (raw pixels, not dp).
        // Touches in the gap, or right of the gap but outside the icon's bounds, trigger nothing.
        boolean inBannerAction = x < closeDrawable.getBounds().left - 24;

        // Half alpha while the finger is on the icon; full alpha is restored on release.
        float alpha = inOnClose && !touchUp ? .5f : 1f;

        closeDrawable.setAlpha( (int) (alpha * 255f) );

        // Only the position at ACTION_UP decides the outcome, so where the press started does not
        // matter.
        if( touchUp && interaction != null ) {
            if( inOnClose ) {
                interaction.onClose( this );
            } else if( inBannerAction ) {
                interaction.onAction( this );
            }
        }

        invalidate();

        // Always consumes the event, so this view gets the whole gesture. Under BannerSpikeLayout,
        // touches inside the banner therefore never reach the views beneath it.
        return true;
    }

    public void setInteraction(Interaction interaction) {
        this.interaction = interaction;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setArrowInvisible() {
        // Also makes getArrowSize return 0, so BannerSpikeLayout applies no overlap, and after the
        // next layout the rectangle fills the full height.
        arrowSize = 0;
    }

    public static interface Interaction {
        void onClose(OrangeBannerView banner);
        void onAction(OrangeBannerView banner);
    }
}
