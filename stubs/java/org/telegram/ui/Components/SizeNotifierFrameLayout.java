// Stand-in for the host messenger's org.telegram.ui.Components.SizeNotifierFrameLayout (root layout of chat screens).
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class SizeNotifierFrameLayout extends FrameLayout {
    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }
}
