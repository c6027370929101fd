/*
 * Static helpers that read colors from Theme by key and apply them to views, so screens share one
 * set of colors, backgrounds and text settings. Most methods set properties on a view the caller
 * already made; a few build the view or drawable themselves. Button backgrounds pass through
 * createBlueButtonDrawable, which builds one rounded StateListDrawable from three colors. The PIN
 * view and the digit keyboard share a rule that picks an accent color distinct from the header
 * blue. Colors are read from Theme at each call and stored as plain values, so a view styled
 * before a theme change keeps its old colors until it is styled again.
 */
package ru.tinkoff.telegram.mt.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextSettingsCell;

import ru.tinkoff.core.widget.cards.EditCardView;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.ui.TgR;
import ru.tinkoff.telegram.mt.views.CustomDigitKeyBoard;
import ru.tinkoff.telegram.mt.views.PinView;
import ru.tinkoff.telegram.mt.views.PrimaryShowCardView;
import ru.tinkoff.telegram.mt.views.ShowCardView;

public class ThemeUtils {
    public static int ACTION_BAR_WHITE_SELECTOR_COLOR = 0x40ffffff;

    @ColorInt
    public static int getDividerColor() {
        return Theme.getColor("divider");
    }

    @ColorInt
    public static int getActionBarColor() {
        return Theme.getColor("actionBarDefault");
    }

    @ColorInt
    public static int getErrorColor() {
        return Theme.getColor("windowBackgroundWhiteRedText2");
    }

    /**
     * Puts a ShadowSectionCell inside a gray LinearLayout; the returned view is the layout, not
     * the cell.
     */
    public static View createDivider(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        layout.addView(new ShadowSectionCell(context));
        return layout;
    }

    /**
     * Builds the same gray container as createDivider, but holding a plain View that carries the
     * greydivider drawable tinted through the windowBackgroundGrayShadow key; setDividerStyle
     * gives two existing views this same look.
     */
    public static View createResizeableDivider(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        View divider = new View(context);
        divider.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
        layout.addView(divider);
        return layout;
    }

    public static void setActivatedStyle(View view, boolean alert) {
        Drawable drawable = createActivatedDrawable(view.getContext(), alert);
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Gravity is fixed from LocaleController.isRTL at the moment of the call; if the layout
     * direction changes later, the method has to be called again.
     */
    public static void setHeaderSettingStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlueHeader"));
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    public static void setPrimarySettingStyle(TextView textView) {
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
    }

    public static void setInfoSettingStyle(TextView textView) {
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText5"));
    }

    /**
     * Applies the primary text and hint colors first, then replaces the background with the
     * theme's edit-text drawable.
     */
    public static void setEditTextStyle(Context context, EditText editText) {
        setPrimarySettingStyle(editText);
        editText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
    }

    /**
     * Sets the edit-text background, then hands the text, hint and error colors to the
     * one-argument overload, which callers that keep their own background can use alone.
     */
    public static void setEditCardViewStyle(Context context, EditCardView editCardView) {
        editCardView.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        setEditCardViewStyle(editCardView);
    }

    public static void setEditCardViewStyle(EditCardView editCardView) {
        editCardView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        editCardView.setHintColor(Theme.getColor("windowBackgroundWhiteHintText"));
        editCardView.setErrorTextColor(getErrorColor());
    }

    public static void setBackgroundStyle(View view) {
        view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
    }

    public static void setLineDividerStyle(View divider) {
        divider.setBackgroundColor(Theme.getColor("divider"));
    }

    public static void setDividerStyle(View background, View divider) {
        background.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        divider.setBackgroundDrawable(Theme.getThemedDrawable(divider.getContext(), R.drawable.greydivider, "windowBackgroundGrayShadow"));
    }

    public static void setHintStyle(TextView hintTextView) {
        hintTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText8"));
    }

    public static TextSettingsCell createTextSettingsCell(Context context) {
        TextSettingsCell cell = new TextSettingsCell(context);
        setSelectableBackgroundStyle(cell);
        return cell;
    }

    public static void setSelectableBackgroundStyle(View view) {
        view.setBackgroundDrawable(Theme.getSelectorDrawable(true));
    }

    public static void setShowCardViewStyle(ShowCardView showCardView) {
        setSelectableBackgroundStyle(showCardView);
        showCardView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
    }

    /**
     * Builds on setShowCardViewStyle, so the view also gets the selectable background and the main
     * text color before its title color is set.
     */
    public static void setPrimaryShowCardViewStyle(PrimaryShowCardView showCardView) {
        setShowCardViewStyle(showCardView);
        showCardView.setPrimaryTitleColor(Theme.getColor("windowBackgroundWhiteHintText"));
    }

    /**
     * ColorStateList takes the first state set that matches, so a pressed view shows the
     * switchThumbChecked color even though it is also enabled. A view that is neither pressed nor
     * enabled falls back to the list's default color.
     */
    public static void setLinkStyle(TextView textView) {
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {android.R.attr.state_enabled},}, new int[]{
                Theme.getColor("switchThumbChecked"),
                Theme.getColor("windowBackgroundWhiteBlueHeader")
        });
        textView.setTextColor(colorStateList);
    }

    /**
     * Digits use the blue header color, so empty positions need a different one.
     * windowBackgroundWhiteGrayText2 is used unless the theme makes it equal to the header color,
     * and then dialogIcon takes its place. For example, a theme that sets both keys to the same
     * value gives empty cells the dialogIcon color.
     */
    public static void setPinViewStyle(PinView pinView) {
        final int blueHeaderColor = Theme.getColor("windowBackgroundWhiteBlueHeader");

        pinView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        pinView.setErrorColor(getErrorColor());
        pinView.setDigitColor(blueHeaderColor);
        int accentColor = Theme.getColor("windowBackgroundWhiteGrayText2");
        if (accentColor == blueHeaderColor) {
            accentColor = Theme.getColor("dialogIcon");
        }
        pinView.setEmptyColor(accentColor);
    }

    /**
     * Pressed keys follow the same accent rule as setPinViewStyle, so on any theme the keyboard's
     * pressed color matches the PIN view's empty-cell color.
     */
    public static void setKeyboardStyle(CustomDigitKeyBoard keyBoard) {
        keyBoard.setThemeColor(Theme.getColor("windowBackgroundWhiteGrayText3"));

        final int blueHeaderColor = Theme.getColor("windowBackgroundWhiteBlueHeader");
        int accentColor = Theme.getColor("windowBackgroundWhiteGrayText2");
        if (accentColor == blueHeaderColor) {
            accentColor = Theme.getColor("dialogIcon");
        }
        keyBoard.setPressedColor(accentColor);
    }

    public static void setTextViewHintPinStyle(TextView promptTexView) {
        promptTexView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
    }

    /**
     * The false calls set colors for the normal bar and the true calls set them for action mode,
     * matching the Default and ActionModeDefault keys.
     */
    public static void setActionBarStyle(ActionBar actionBar) {
        actionBar.setBackgroundColor(Theme.getColor("actionBarDefault"));
        actionBar.setItemsBackgroundColor(Theme.getColor("actionBarDefaultSelector"), false);
        actionBar.setItemsBackgroundColor(Theme.getColor("actionBarActionModeDefaultSelector"), true);
        actionBar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);
        actionBar.setItemsColor(Theme.getColor("actionBarActionModeDefaultIcon"), true);
    }

    public static void createDialogsResources(Context context) {
        Theme.createDialogsResources(context);
    }

    public static void setProfileCellStyle(View profileCell) {
        profileCell.setBackgroundColor(Theme.getColor("avatar_backgroundActionBarBlue"));
    }

    public static void setSlideMenuDrawableStyle(Drawable slideMenuDrawableCompat) {
        slideMenuDrawableCompat.setColorFilter(new PorterDuffColorFilter(Theme.getColor("chats_menuItemIcon"), PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Uses the theme's switch colors for the active and pressed states and the grey color constant
     * for the disabled state; the four-argument overload takes all three colors from the caller.
     */
    public static void setButtonStyle(Button payButton) {
        Drawable drawable = createButtonDrawable(payButton.getContext());
        payButton.setBackgroundDrawable(drawable);
    }

    public static void setButtonStyle(Button payButton,
                                      @ColorInt int enableColor,
                                      @ColorInt int pressColor,
                                      @ColorInt int disableColor) {
        Drawable drawable = createBlueButtonDrawable(payButton.getContext(), enableColor, pressColor, disableColor);
        payButton.setBackgroundDrawable(drawable);
    }


    /**
     * mutate() gives this drawable its own state, so the color filter does not tint other
     * drawables loaded from search_dark_activated. MULTIPLY scales each pixel by the chosen color,
     * and alert picks the dialog key instead of the window one.
     */
    private static Drawable createActivatedDrawable(Context context, boolean alert) {
        Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.search_dark_activated).mutate();
        pressedDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(alert ? "dialogInputFieldActivated" : "windowBackgroundWhiteInputFieldActivated"), PorterDuff.Mode.MULTIPLY));

        return pressedDrawable;
    }

    private static StateListDrawable createButtonDrawable(Context context) {
        int buttonActive = Theme.getColor("switchThumbChecked");
        int buttonPress = Theme.getColor("switchTrackChecked");
        int buttonInactive = TgR.color.mt_grey_color;
        return createBlueButtonDrawable(context, buttonActive, buttonPress, buttonInactive);
    }

    /**
     * Builds three rounded rectangles, one per color, and registers them with a single
     * StateListDrawable.
     */
    private static StateListDrawable createBlueButtonDrawable(Context context,
                                                              @ColorInt int backColor,
                                                              @ColorInt int pressedColor,
                                                              @ColorInt int disableColor) {
        // The 2dp corner radius is converted to pixels; on a screen with density 3.0 it becomes
        // 6px.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, context.getResources().getDisplayMetrics());
        // RoundRectShape reads these eight values as the x and y radii of each of the four
        // corners; the null inset arguments give a solid shape with no hole.
        float[] corners = {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor (backColor);
        Shape rrs = new RoundRectShape (corners, null, null);
        shapeDrawable.setShape(rrs);

        ShapeDrawable shapeDrawablePressed = new ShapeDrawable();
        shapeDrawablePressed.getPaint().setColor(pressedColor);
        Shape rrsPressed = new RoundRectShape (corners, null, null);
        shapeDrawablePressed.setShape(rrsPressed);

        ShapeDrawable shapeDrawableDisable = new ShapeDrawable();
        shapeDrawableDisable.getPaint().setColor(disableColor);
        Shape rrsDisable = new RoundRectShape (corners, null, null);
        shapeDrawableDisable.setShape(rrsDisable);

        // StateListDrawable uses the first entry whose states match, so the order matters. A
        // disabled button shows disableColor even while pressed. An enabled, pressed button shows
        // pressedColor because that entry comes before the enabled one. An enabled, idle button
        // falls through to backColor. Adding the enabled entry first would hide the pressed color.
        StateListDrawable sld = new StateListDrawable();
        sld.addState (new int[]{-android.R.attr.state_enabled}, shapeDrawableDisable);
        sld.addState (new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
        sld.addState (new int[]{android.R.attr.state_enabled}, shapeDrawable);

        return sld;
    }
}
