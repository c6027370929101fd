/*
 * Static helpers that build Telegram's ActionBar inside a FrameLayout container, size that
 * container, and tint the status bar. initTelegramActionBar creates the bar through
 * createTelegramActionBar and adds it to the container. It then gives the container layout params
 * whose type matches the container's parent. The height is the action bar height, plus the status
 * bar height when the window is translucent. The status bar colour is the theme's action bar
 * colour made slightly darker.
 */
package ru.tinkoff.telegram.mt.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.ActionBar;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;

public class ActivityHelper
{

    /**
     * Item id that the click listener set in createTelegramActionBar turns into
     * activity.onBackPressed(); it ignores every other id.
     */
    public static final int ACTION_BAR_BACK_BUTTON_ID = -1;

    public static ActionBar initTelegramActionBar(Activity activity, FrameLayout container)
    {
        ActionBar actionBar = createTelegramActionBar(activity);
        // The bar fills the container, and the container itself gets the fixed height from
        // calculateActionBarContainerParams.
        actionBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The params class is picked from the container's current parent, so the container should
        // already be attached; with a null parent the plain ViewGroup.LayoutParams branch is
        // taken.
        ViewGroup.LayoutParams containerLayoutParams = calculateActionBarContainerParams(actionBar, container.getParent());
        container.setLayoutParams(containerLayoutParams);
        container.addView(actionBar);
        return actionBar;
    }

    public static ActionBar initTelegramActionBar(Activity activity, FrameLayout container, int color, int selectorColor, @DrawableRes int backDrawableRes)
    {
        // Base setup runs first, so the colours and back image below override the theme style
        // applied in createTelegramActionBar.
        ActionBar actionBar = initTelegramActionBar(activity, container);
        actionBar.setBackgroundColor(color);
        actionBar.setItemsBackgroundColor(selectorColor, false);
        actionBar.setBackButtonImage(backDrawableRes);
        actionBar.setItemsColor(Color.WHITE, false);
        actionBar.setTitleColor(Color.WHITE);
        return actionBar;
    }

    public static ActionBar createTelegramActionBar(final Activity activity)
    {
        ActionBar actionBar = new ActionBar(activity);
        ThemeUtils.setActionBarStyle(actionBar);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(true);
        // The flag is read once, at creation, so setTranslucentStatusBar must run before this for
        // the bar to reserve status bar space.
        final int flags = activity.getWindow().getAttributes().flags;
        final boolean occupyStatusBar;
        // Below KitKat the bar never occupies the status bar, so no status bar height is added in
        // the params helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            occupyStatusBar = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        else{
            occupyStatusBar = false;
        }

        actionBar.setOccupyStatusBar(occupyStatusBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick()
        {
            @Override
            public void onItemClick(int id)
            {
                if (id == ACTION_BAR_BACK_BUTTON_ID)
                {
                    activity.onBackPressed();
                }
            }
        });

        return actionBar;
    }

    public static void colorStatusBar(Activity activity)
    {
        // Darkens the theme action bar colour by 0.1 in HSV value before applying it.
        colorStatusBar(activity, calculateStatusBarColor(ThemeUtils.getActionBarColor()));
    }

    public static void colorStatusBar(Activity activity, int color)
    {
        // Below Lollipop the call does nothing and the system status bar colour stays as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void setTranslucentStatusBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static ViewGroup.LayoutParams calculateActionBarContainerParams(ActionBar actionBar, ViewParent parent)
    {
        // Example: a 56 px bar with a 24 px status bar gives 80 px when the bar occupies the
        // status bar, otherwise 56 px.
        int height = ActionBar.getCurrentActionBarHeight();

        if (actionBar.getOccupyStatusBar())
        {
            height += AndroidUtilities.statusBarHeight;
        }

        // The params must be the parent's own LayoutParams subclass for the parent to apply them;
        // any parent not listed falls back to generic params.
        if (parent instanceof LinearLayout)
        {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        else if (parent instanceof FrameLayout)
        {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        else if (parent instanceof RelativeLayout)
        {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        else
        {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    /**
     * Same height rule as calculateActionBarContainerParams, but always LinearLayout params, for a
     * bar placed directly in a LinearLayout.
     */
    public static LinearLayout.LayoutParams calculateActionBarParams(ActionBar actionBar)
    {
        int height = ActionBar.getCurrentActionBarHeight();

        if (actionBar.getOccupyStatusBar())
        {
            height += AndroidUtilities.statusBarHeight;
        }

        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public static int calculateStatusBarColor(int color)
    {
        final float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness changes; hue and saturation are kept. Example: value 0.5 becomes 0.4,
        // and value 0.05 would go to -0.05 and is clamped to 0.0 (black).
        hsv[2] = clamp(hsv[2] - 0.1f, 0.0f, 1.0f);
        return Color.HSVToColor(hsv);
    }

    /**
     * Resolves the theme's actionBarSize attribute to a resource id and converts that dimension to
     * whole pixels.
     */
    private static int getHeightFromResources(final Activity activity)
    {
        final TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return activity.getResources().getDimensionPixelSize(tv.resourceId);
    }


    /**
     * Returns min when f is below min and max when f is above max, e.g. clamp(1.2, 0, 1) = 1. If
     * min exceeds max, min wins.
     */
    public static float clamp(float f, float min, float max)
    {
        return Math.max(min, Math.min(f, max));
    }
}
