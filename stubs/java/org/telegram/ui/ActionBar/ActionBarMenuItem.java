// Stand-in for the host messenger's org.telegram.ui.ActionBar.ActionBarMenuItem (an icon item of a screen's action bar).
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.ImageView;

public class ActionBarMenuItem extends ImageView {
    public ActionBarMenuItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }
}
