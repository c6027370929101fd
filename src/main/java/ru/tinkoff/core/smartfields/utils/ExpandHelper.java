/*
 * Animates a smart field's title and value text from where they sat on the launching screen into
 * their place on the expanded screen. upgradeIntentToExpand runs on the first screen: it records
 * each label's on-screen text origin and text size in a Bundle extra, next to the field's form.
 * takeAnimation runs in the expanded activity and does nothing unless that extra is present. On
 * the first pre-draw it hides the real labels and flies look-alike copies, drawn in a separate
 * overlay window, from the recorded spot and size to the new ones while the container fades in. It
 * then fades the field back in, reveals the labels and removes the overlay.
 */
package ru.tinkoff.core.smartfields.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.tinkoff.core.smartfields.ExpandedSmartFieldsActivity;
import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;

public class ExpandHelper {

    /**
     * Key for the per-label data in the intent; takeAnimation and acceptAnimation both look it up.
     */
    private static final String BUNDLE_KEY = "ExpandHelper:AnimationValues";
    /**
     * The copied labels fly for 280 ms; the container and field fades use the shorter 180 ms, so
     * the container is fully shown before the text lands.
     */
    private static final int ANIMATION_DURATION = 280;
    private static final int SMALL_ANIMATION_DURATION = 180;
    /**
     * Gap between focusing an editable value and asking for the soft keyboard.
     */
    private static final int KEYBOARD_SHOW_DELAY_MILLIS = 100;

    /**
     * Must be called while the field's views are on screen, because writeData reads their current
     * screen location. A label the field's view lacks (no title or value id) is left out of the
     * bundle, and the expanded side then skips its animation.
     */
    public static Intent upgradeIntentToExpand(Intent intent, SmartField fullscreenField) {
        intent.putExtra(ExpandedSmartFieldsActivity.EXTRA_FORM, fullscreenField.getForm());
        final View view = fullscreenField.getView();
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView value = (TextView) view.findViewById(R.id.value);
        final Bundle data = new Bundle();
        if (title != null) {
            data.putBundle("title", writeData(title));
        }
        if (value != null) {
            data.putBundle("value", writeData(value));
        }
        intent.putExtra(BUNDLE_KEY, data);
        return intent;
    }

    /**
     * Expects title and value to be the expanded screen's labels, either of which may be null, and
     * container to be the rest of the content. Call it before the first frame draws, since the
     * work is hooked on the next pre-draw pass.
     */
    public static void takeAnimation(final Activity activity, final SmartField field, final TextView title,
                                     final TextView value, final View container) {

        if (activity.getIntent().getBundleExtra(BUNDLE_KEY) != null) {
            // Both start transparent so that, until the fades run, only the overlay copies are
            // seen.
            container.setAlpha(0.0f);
            field.getView().setAlpha(0.0f);
            final ObjectAnimator returnViewAnimator = ObjectAnimator.ofFloat(field.getView(), View.ALPHA, 0.0f, 1.0f);
            returnViewAnimator.setDuration(SMALL_ANIMATION_DURATION);

            final ObjectAnimator showContainer = ObjectAnimator.ofFloat(container, View.ALPHA, 0.0f, 1.0f);
            showContainer.setDuration(SMALL_ANIMATION_DURATION);
            // run once the views are laid out, then detach
            activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The copies are made before the originals are hidden. They are drawn in the
                    // overlay window, while the real labels keep their layout space but stay
                    // invisible.
                    final TextView titleCopy = dirtyCopy(activity, title);
                    final TextView valueCopy = dirtyCopy(activity, value);
                    if (title != null) {
                        title.setVisibility(View.INVISIBLE);
                    }
                    if (value != null) {
                        value.setVisibility(View.INVISIBLE);
                    }
                    final WindowManager windowManager = activity.getWindowManager();
                    // One array is reused: each getLocationOnScreen call overwrites it before its
                    // values are read.
                    final int[] pos = new int[2];
                    final FrameLayout overlay = new FrameLayout(activity);
                    if (titleCopy != null) {
                        title.getLocationOnScreen(pos);
                        // The copy's margins place its top-left corner at the original label's
                        // screen coordinates inside the full-screen overlay; this needs the
                        // label's layout params to be margin params.
                        overlay.addView(titleCopy);
                        ((ViewGroup.MarginLayoutParams) titleCopy.getLayoutParams()).setMargins(pos[0], pos[1], 0, 0);
                    }
                    if (valueCopy != null) {
                        value.getLocationOnScreen(pos);
                        overlay.addView(valueCopy);
                        ((ViewGroup.MarginLayoutParams) valueCopy.getLayoutParams()).setMargins(pos[0], pos[1], 0, 0);
                    }
                    // A translucent application window laid out in screen coordinates, so
                    // positions taken from getLocationOnScreen map straight onto the overlay's
                    // margins.
                    final WindowManager.LayoutParams param = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                    windowManager.addView(overlay, param);
                    // animation
                    final Animator animator = acceptAnimation(activity.getIntent(), titleCopy, valueCopy);
                    // Shared by both branches below and attached to whichever animator ends the
                    // flight.
                    final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The field fades back in first. Only after that fade are the real
                            // labels shown and the overlay removed, so the copies cover the labels
                            // until the swap.
                            returnViewAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(android.animation.Animator animation) {
                                    if (title != null) {
                                        title.setVisibility(View.VISIBLE);
                                    }
                                    if (value != null) {
                                        value.setVisibility(View.VISIBLE);
                                        // For an editable value, focus is placed there and the
                                        // soft keyboard is requested 100 ms later, once the view
                                        // is visible again.
                                        if (value instanceof EditText) {
                                            value.requestFocus();
                                            value.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager imm = (InputMethodManager) value.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                    imm.showSoftInput(value, 0);
                                                }
                                            }, KEYBOARD_SHOW_DELAY_MILLIS);
                                        }
                                    }
                                    windowManager.removeView(overlay);
                                }
                            });
                            returnViewAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (title != null) {
                                title.setVisibility(View.VISIBLE);
                            }
                            if (value != null) {
                                value.setVisibility(View.VISIBLE);
                            }
                            windowManager.removeView(overlay);
                        }
                    };
                    if (animator != null) {
                        animator.addListener(listener);
                        final AnimatorSet fullAnimator = new AnimatorSet();
                        // The copies fly for 280 ms while the container fades in over 180 ms; the
                        // listener sits on the flight only, so the end step waits for it.
                        fullAnimator.playTogether(animator, showContainer);
                        fullAnimator.start();
                    } else {
                        showContainer.addListener(listener);
                        showContainer.start();
                    }
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
    }

    /**
     * Builds a detached TextView that looks like the given one: same color, pixel text size, text,
     * padding and size. A null input gives null. The pivot at the top-left corner makes scaling
     * grow from the text origin, so the text stays on the translated point during the flight.
     */
    private static TextView dirtyCopy(Context context, TextView textView) {
        final TextView copy;
        if (textView == null) {
            copy = null;
        } else {
            copy = new TextView(context);
            copy.setTextColor(textView.getCurrentTextColor());
            // The size is passed in pixels because getTextSize already returns pixels; a scaled
            // unit would apply density a second time.
            copy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            copy.setText(textView.getText());
            copy.setLayoutParams(textView.getLayoutParams());
            copy.layout(0, 0, textView.getWidth(), textView.getHeight());
            copy.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            copy.setPivotX(0.0f);
            copy.setPivotY(0.0f);
        }
        return copy;
    }

    /**
     * Reads the extra again and builds one animator for each label that has both recorded data and
     * a copy. Two animators are run together, a single one is returned as is through anyNotNull,
     * and none gives null.
     */
    private static Animator acceptAnimation(Intent intent, TextView title, TextView value) {
        final Bundle bundle = intent.getBundleExtra(BUNDLE_KEY);
        final Animator animator;
        if (bundle == null) {
            animator = null;
        } else {
            final Bundle titleValues = bundle.getBundle("title");
            final Bundle valueValues = bundle.getBundle("value");
            final Animator titleAnimator = acceptAnimation(titleValues, title);
            final Animator valueAnimator = acceptAnimation(valueValues, value);
            if (titleAnimator != null && valueAnimator != null) {
                animator = new AnimatorSet();
                ((AnimatorSet) animator).playTogether(titleAnimator, valueAnimator);
            } else {
                animator = anyNotNull(titleAnimator, valueAnimator);
            }
        }
        return animator;
    }

    /**
     * Moves the copy from the recorded spot and size to its own placement: translation starts at
     * the offset between them and scale at the ratio of text sizes, both ending at identity.
     */
    private static Animator acceptAnimation(Bundle bundle, TextView textView) {
        final AnimatorSet set;
        if (bundle == null || textView == null) {
            set = null;
        } else {
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            set = new AnimatorSet();
            // Example: a recorded x of 40, with the copy located at 0, a left margin of 100 and a
            // left padding of 8, gives dx = 40 - 0 - 100 - 8 = -68, so the text starts at screen x
            // 40 and slides to 108.
            final int dx = bundle.getInt("x") - location[0] - lp.leftMargin - textView.getPaddingLeft();
            final int dy = bundle.getInt("y") - location[1] - lp.topMargin - textView.getPaddingTop();
            // Example: a recorded size of 42 px over a current size of 28 px gives startScale 1.5,
            // which shrinks to 1.
            final float startScale = bundle.getFloat("text_size") / textView.getTextSize();
            // Only the translations get the accelerating curve; the scale animators keep the
            // default interpolator.
            final Interpolator interpolator = new AccelerateInterpolator();
            final ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, dx, 0);
            final ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, dy, 0);
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(textView, View.SCALE_X, startScale, 1);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(textView, View.SCALE_Y, startScale, 1);
            translationXAnimator.setInterpolator(interpolator);
            translationYAnimator.setInterpolator(interpolator);
            translationXAnimator.setDuration(ANIMATION_DURATION);
            translationYAnimator.setDuration(ANIMATION_DURATION);
            scaleXAnimator.setDuration(ANIMATION_DURATION);
            scaleYAnimator.setDuration(ANIMATION_DURATION);
            set.playTogether(translationXAnimator, translationYAnimator, scaleXAnimator, scaleYAnimator);
        }
        return set;
    }

    /**
     * Records the label's text color, its text size in pixels and the screen point where its text
     * starts. x is the left edge plus left padding; y is the top edge, moved down only when the
     * text is vertically centered.
     */
    private static Bundle writeData(TextView textView) {
        final Bundle bundle = new Bundle();
        final float textSize = textView.getTextSize();
        bundle.putInt("color", textView.getCurrentTextColor());
        bundle.putFloat("text_size", textSize);
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        int yGravityCenterHack = 0;
        // Also true for CENTER, whose vertical bits are CENTER_VERTICAL. The text top is then
        // estimated as top padding plus half the spare height.
        if ((textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            final int noPadding = textView.getHeight() - textView.getPaddingTop() - textView.getPaddingBottom();
            // Example: height 60, paddings 10 and 10 and text size 24 give noPadding 40, hack (40
            // - 24) >> 1 = 8, and an offset of 10 + 8 = 18.
            final int hack = (int) (noPadding - textSize) >> 1;
            yGravityCenterHack = textView.getPaddingTop() + hack;
        }
        bundle.putInt("x", location[0] + textView.getPaddingLeft());
        bundle.putInt("y", location[1] + yGravityCenterHack);
        return bundle;
    }

    /**
     * Returns the first non-null argument in order, or null when all are null or none are given.
     */
    private static <T> T anyNotNull(T... args) {
        for (T arg : args) {
            if (arg != null) {
                return arg;
            }
        }
        return null;
    }
}
