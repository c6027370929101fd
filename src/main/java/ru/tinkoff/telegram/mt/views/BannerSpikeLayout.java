/*
 * Frame layout that draws a target view over its children and positions it above an anchor view
 * nested somewhere inside this layout. The target is measured with this layout's own specs.
 * onLayout puts it at the left edge, with its bottom at the anchor's top. For an OrangeBannerView
 * it shifts the banner down by the arrow size and aims the arrow at the anchor's center.
 * dispatchDraw paints the target after the children, and dispatchTouchEvent offers touches inside
 * its bounds to it before the children. The target is held strongly, the anchor weakly.
 */
package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

import org.telegram.ui.Components.SizeNotifierFrameLayout;

/**
 * Рисует целевой view над якорным view и передаёт ему касания
 */
public class BannerSpikeLayout extends SizeNotifierFrameLayout {
    private View targetView;
    /**
     * Weak, so once the anchor is collected, onLayout stops repositioning the target.
     */
    private WeakReference<View> anchor;

    public BannerSpikeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if( targetView != null ) {
            // Same specs as this layout, so an OrangeBannerView takes this layout's full offered
            // width.
            targetView.measure(widthMeasureSpec, heightMeasureSpec);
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
        if( targetView == null ) return;

        int mw = targetView.getMeasuredWidth();
        int mh = targetView.getMeasuredHeight();

        int correction = 0;
        if( targetView instanceof OrangeBannerView ) {
            OrangeBannerView bannerView = (OrangeBannerView) targetView;
            correction = bannerView.getArrowSize();
            // Set before targetView.layout below, because the banner builds its arrow path in its
            // own onLayout. The value is the anchor's center in its parent's coordinates: left
            // 100, right 300 gives 200.
            bannerView.setArrowX((anchorView.getRight() + anchorView.getLeft()) >> 1);
        }
        int startX = 0;
        // Example: anchor top 500, banner height 112, arrow size 16 gives startY 404 and bottom
        // 516, so the arrow band reaches 16 px into the anchor.
        int startY = calculateViewTopInThis( anchorView ) - mh + correction;
        targetView.layout(startX, startY, startX + mw, startY + mh);
    }

    /**
     * Adds getTop at each step up the parent chain until it reaches this layout. Returns 0 if the
     * chain ends at a parent that is not a View first. Scroll and translation are not counted.
     */
    private int calculateViewTopInThis( View v ) {
        int res = 0;

        View current = v;
        do {
            res += current.getTop();

            ViewParent vp = current.getParent();
            if( vp instanceof View ) {
                current = (View) vp;
            } else {
                return 0;
            }

        } while( current != this );

        return res;
    }

    public void setAnchor(View anchor) {
        // A null anchor is ignored, so the previous anchor stays in place.
        if( anchor != null ) {
            this.anchor = new WeakReference<View>(anchor);
        }
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public boolean hasTargetView() {
        return targetView != null;
    }

    public View getTargetView() {
        return targetView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if( targetView != null && targetView.getVisibility() == View.VISIBLE ) {
            // Drawn after the children, so it appears on top of them.
            drawChild(canvas, targetView, getDrawingTime() );
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if( targetView != null && targetView.getVisibility() == View.VISIBLE ) {
            float x = ev.getX();
            float y = ev.getY();
            int l = targetView.getLeft();
            int t = targetView.getTop();
            int r = targetView.getRight();
            int b = targetView.getBottom();
            // Strict comparisons, so a touch exactly on an edge goes to the children.
            if( x > l && x < r && y > t && y < b ) {
                float offsetX = -targetView.getLeft();
                float offsetY = -targetView.getTop();
                // Moved into the target's local coordinates, then moved back so super receives the
                // original coordinates if the target does not handle it.
                ev.offsetLocation( offsetX, offsetY );
                boolean handled = targetView.dispatchTouchEvent( ev );
                ev.offsetLocation( -offsetX, -offsetY );
                if( handled ) {
                    return true;
                }
            }
        }

        // Touches outside the target, or not handled by it, reach the normal children.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String toString() {
        return "BannerSpikeLayout#" + hashCode();
    }
}
