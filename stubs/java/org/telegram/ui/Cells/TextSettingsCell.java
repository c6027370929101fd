// Stand-in for the host messenger's org.telegram.ui.Cells.TextSettingsCell (a one-line settings row).
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A bare text row; the host's cell also shows a value.
 */
public class TextSettingsCell extends TextView {
    public TextSettingsCell(Context context) {
        super(context);
        setMinHeight(AndroidUtilities.dp(48));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
        setTextSize(16);
        setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
    }
}
