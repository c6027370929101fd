// Stand-in for the host messenger's org.telegram.ui.ActionBar.ActionBar (a toolbar with a back button and a title).
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/**
 * Only a back button and a title are built; the host's bar also carries a menu of items and an
 * action mode, so calls on those have nothing to reach here.
 */
public class ActionBar extends FrameLayout {
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final ImageView backButton;
    private final TextView titleView;
    private ActionBarMenuOnItemClick itemClick;
    private boolean occupyStatusBar;

    public ActionBar(Context context) {
        super(context);
        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onItemClick(-1);
                }
            }
        });
        addView(backButton, new LayoutParams(AndroidUtilities.dp(54), getCurrentActionBarHeight(), Gravity.TOP | Gravity.LEFT));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getCurrentActionBarHeight(), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = params.rightMargin = AndroidUtilities.dp(20);
        addView(titleView, params);
    }

    /**
     * Always 56dp here, while the host's bar is taller on tablets and lower in landscape.
     */
    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.dp(56);
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        itemClick = listener;
    }

    /**
     * The action-mode set has no items in this bar, so only the default set is styled.
     */
    public void setItemsBackgroundColor(int color, boolean actionMode) {
        if (!actionMode) {
            backButton.setBackgroundDrawable(Theme.createSelectorDrawable(color, 0));
        }
    }

    public void setItemsColor(int color, boolean actionMode) {
        if (!actionMode) {
            backButton.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    public void setBackButtonImage(int resId) {
        backButton.setImageResource(resId);
        backButton.setVisibility(VISIBLE);
        ((LayoutParams) titleView.getLayoutParams()).leftMargin = AndroidUtilities.dp(72);
        titleView.requestLayout();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setCastShadows(boolean castShadows) {
        setElevation(castShadows ? AndroidUtilities.dp(2) : 0);
    }

    public void setOccupyStatusBar(boolean occupy) {
        occupyStatusBar = occupy;
        setPadding(0, occupy ? AndroidUtilities.statusBarHeight : 0, 0, 0);
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }
}
