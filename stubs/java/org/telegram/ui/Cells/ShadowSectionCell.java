// Stand-in for the host messenger's org.telegram.ui.Cells.ShadowSectionCell (a 12dp shadowed gap between sections).
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class ShadowSectionCell extends View {
    public ShadowSectionCell(Context context) {
        super(context);
        // A gradient here, where the host draws a themed shadow image.
        setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Theme.getColor("windowBackgroundGrayShadow"), Theme.getColor("windowBackgroundGray")}));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(12), MeasureSpec.EXACTLY));
    }
}
