package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

import org.telegram.ui.Components.SizeNotifierFrameLayout;

/**
 * Рисует целевой view над якорным view и передаёт ему касания
 */
public class BannerSpikeLayout extends SizeNotifierFrameLayout {
    /**
     * The target is not added as a child. This layout measures it, lays it out, draws it and
     * routes touches to it by hand.
     */
    private View uglyView;
    private WeakReference<View> anchor;

    public BannerSpikeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if( uglyView != null ) {
            uglyView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The target is placed only when the anchor and target are both set and the anchor is
        // still alive.
        if( anchor == null ) return;

        View anchorView = anchor.get();
        if( anchorView == null ) return;
        if( uglyView == null ) return;

        int mw = uglyView.getMeasuredWidth();
        int mh = uglyView.getMeasuredHeight();

        int correction = 0;
        if( uglyView instanceof OrangeBannerView ) {
            OrangeBannerView bannerView = (OrangeBannerView) uglyView;
            correction = bannerView.getDawSize();
            // Arrow tip goes to the anchor's horizontal centre; left 100 and right 300 give 200.
            bannerView.setDawX((anchorView.getRight() + anchorView.getLeft()) >> 1);
        }
        int startX = 0;
        // The target's bottom sits on the anchor's top, moved down by the banner's arrow size so
        // the arrow overlaps the anchor. For example, anchor top 500, height 96 and arrow 16 give
        // top 420.
        int startY = calculateViewTopInThis( anchorView ) - mh + correction;
        uglyView.layout(startX, startY, startX + mw, startY + mh);
    }

    /**
     * Sums getTop() up the parent chain until this layout, ignoring scroll offsets. Returns 0 if
     * the view is not inside this layout.
     */
    private int calculateViewTopInThis( View v ) {
        int res = 0;

        View current = v;
        do {
            res += current.getTop();

            ViewParent vp = current.getParent();
            if( vp instanceof View ) {
                current = (ViewGroup) vp;
            } else {
                return 0;
            }

        } while( current != this );

        return res;
    }

    /**
     * A null anchor is ignored and the previous one is kept. The anchor is held weakly.
     */
    public void setAnchor(View anchor) {
        if( anchor != null ) {
            this.anchor = new WeakReference<View>(anchor);
        }
    }

    public void setTargetView(View uglyView) {
        this.uglyView = uglyView;
    }

    public boolean hasTargetView() {
        return uglyView != null;
    }

    public View getTargetView() {
        return uglyView;
    }

    /**
     * Drawn after the regular children so it appears on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if( uglyView != null && uglyView.getVisibility() == View.VISIBLE ) {
            drawChild(canvas, uglyView, getDrawingTime() );
        }
    }

    /**
     * Touches strictly inside the target's bounds are shifted into its coordinates and offered to
     * it first. The shift is undone before falling back to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if( uglyView != null && uglyView.getVisibility() == View.VISIBLE ) {
            float x = ev.getX();
            float y = ev.getY();
            int l = uglyView.getLeft();
            int t = uglyView.getTop();
            int r = uglyView.getRight();
            int b = uglyView.getBottom();
            if( x > l && x < r && y > t && y < b ) {
                float offsetX = -uglyView.getLeft();
                float offsetY = -uglyView.getTop();
                ev.offsetLocation( offsetX, offsetY );
                boolean handled = uglyView.dispatchTouchEvent( ev );
                ev.offsetLocation( -offsetX, -offsetY );
                if( handled ) {
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String toString() {
        return "BannerSpikeLayout#" + hashCode();
    }
}
