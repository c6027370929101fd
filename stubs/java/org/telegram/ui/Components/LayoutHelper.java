// Stand-in for the host messenger's org.telegram.ui.Components.LayoutHelper (layout params in dp).
package org.telegram.ui.Components;

import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

public class LayoutHelper {
    /**
     * Negative sizes are MATCH_PARENT (-1) / WRAP_CONTENT (-2); others are dp.
     */
    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    private static int size(float size) {
        return size < 0 ? (int) size : AndroidUtilities.dp(size);
    }
}
