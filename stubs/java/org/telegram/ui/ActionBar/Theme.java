// Stand-in for the host messenger's org.telegram.ui.ActionBar.Theme (colours by key; themed drawables).
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;

import org.telegram.messenger.AndroidUtilities;

import java.util.HashMap;

public class Theme {
    private static final HashMap<String, Integer> colors = new HashMap<>();

    static {
        String[] keys = {"actionBarActionModeDefaultIcon", "actionBarActionModeDefaultSelector", "actionBarDefault",
                "actionBarDefaultIcon", "actionBarDefaultSelector", "avatar_backgroundActionBarBlue", "chats_menuItemIcon",
                "dialogIcon", "dialogInputFieldActivated", "divider", "switchThumbChecked", "switchTrackChecked",
                "windowBackgroundGray", "windowBackgroundGrayShadow", "windowBackgroundWhite", "windowBackgroundWhiteBlackText",
                "windowBackgroundWhiteBlueHeader", "windowBackgroundWhiteGrayText2", "windowBackgroundWhiteGrayText3",
                "windowBackgroundWhiteGrayText5", "windowBackgroundWhiteGrayText8", "windowBackgroundWhiteHintText",
                "windowBackgroundWhiteInputFieldActivated", "windowBackgroundWhiteRedText2", "windowBackgroundWhiteInputField",
                "listSelector"};
        int[] values = {0xff737373, 0xfff0f0f0, 0xff527da3,
                0xffffffff, 0xff406d94, 0xff598fba, 0xff838c96,
                0xff8a8a8a, 0xff3399ff, 0xffd9d9d9, 0xff3ba0e0, 0xffa0cbe9,
                0xfff0f0f0, 0xff000000, 0xffffffff, 0xff222222,
                0xff3a8ccf, 0xff8a8a8a, 0xff999999,
                0xff6d6d72, 0xff6d6d72, 0xffa8a8a8,
                0xff3d8ed0, 0xffcf3030, 0xffdbdbdb,
                0x0f000000};
        for (int i = 0; i < keys.length; i++) {
            colors.put(keys[i], values[i]);
        }
    }

    /**
     * A key missing from this fixed table throws here, whereas the host falls back to a default
     * colour for an unknown key instead of throwing.
     */
    public static int getColor(String key) {
        Integer color = colors.get(key);
        if (color == null) {
            throw new IllegalArgumentException("no theme colour " + key);
        }
        return color;
    }

    public static Drawable getThemedDrawable(Context context, int resId, String key) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(key), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    /**
     * An underline: thin in the field colour, thick in the activated colour while focused.
     */
    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused},
                underline(getColor(alert ? "dialogInputFieldActivated" : "windowBackgroundWhiteInputFieldActivated"), 2));
        drawable.addState(new int[0], underline(getColor("windowBackgroundWhiteInputField"), 1));
        return drawable;
    }

    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        return createSelectorDrawable(getColor("listSelector"), whiteBackground ? getColor("windowBackgroundWhite") : 0);
    }

    /**
     * A flat pair of colours for pressed and resting states, where the host builds a ripple on
     * newer Android versions and reads its second argument as a mask type rather than a colour.
     */
    static Drawable createSelectorDrawable(int pressedColor, int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[0], new ColorDrawable(color));
        return drawable;
    }

    /**
     * The host makes its chat-list paints here; this module draws none of them.
     */
    public static void createDialogsResources(Context context) {
    }

    private static Drawable underline(int color, final int heightDp) {
        ShapeDrawable drawable = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                canvas.drawRect(0, getHeight() - AndroidUtilities.dp(heightDp), getWidth(), getHeight(), paint);
            }
        });
        drawable.getPaint().setColor(color);
        drawable.setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(8));
        return drawable;
    }
}
