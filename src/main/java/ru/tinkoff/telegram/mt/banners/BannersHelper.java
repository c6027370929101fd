/*
 * Turns banner decisions into views and preference updates. Each public method builds a fresh
 * BannersFactory, so conditions are checked against the current preferences on every call. The
 * Tinkoff Black banner is inflated and stacked above content. The after-payment and send-money
 * banners are attached as an OrangeBannerView to the nearest BannerSpikeLayout above an anchor
 * view. resolveAction maps launch, registration and new-version events onto the banners' hooks.
 * Offering the Tinkoff Black or the send-money banner also sets the after-payment banner's
 * show_alone preference to false.
 */
package ru.tinkoff.telegram.mt.banners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.Components.LayoutHelper;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.base.ICondition;
import ru.tinkoff.telegram.mt.ui.activities.ProductDetailActivity;
import ru.tinkoff.telegram.mt.utils.Analytics;
import ru.tinkoff.telegram.mt.views.BannerSpikeLayout;
import ru.tinkoff.telegram.mt.views.OrangeBannerView;

/**
 * Хелпер для хендлинга баннеров
 * <p>
 * По возможности унесено все, что касается условий в их класс
 */

public class BannersHelper {
    /**
     * These are the action keys resolveAction handles. Any other string does nothing there.
     */
    public static final String LAUNCH = "launch";
    public static final String REGISTER_TINKOFF_BLACK = "register_tinkoff_black";
    public static final String NEW_VERSION = "new_version";

    private Context context;

    public BannersHelper(Context context) {
        // Keeps the application context rather than the given one. It is used for factories, for
        // string lookups and for the show_alone preference writes.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when the Tinkoff Black banner is absent or fails its conditions. Both the close
     * button and a tap on the banner hide it and call onClose, which stores the last-shown time. A
     * tap also opens ProductDetailActivity in a new task.
     */
    public static View createTinkoffBannerView(Context context, ViewGroup vg) {
        BannersFactory factory = new BannersFactory(context);
        final Banner tinkoffBlackBanner = factory.getBanner(BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME);
        if (tinkoffBlackBanner == null) {
            return null;
        }
        final View bannerView = tinkoffBlackBanner.makeView(vg);
        bannerView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerView.setVisibility(View.GONE);

                tinkoffBlackBanner.onClose();
            }
        });
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ProductDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);

                bannerView.setVisibility(View.GONE);

                tinkoffBlackBanner.onClose();
            }
        });
        return bannerView;
    }

    /**
     * Unlike createTinkoffBannerView, neither close nor tap calls onClose, so dismissing it stores
     * nothing. The tap also starts the activity without FLAG_ACTIVITY_NEW_TASK.
     */
    public static View createTinkoffBannerViewForever(Context context, ViewGroup vg) {
        BannersFactory factory = new BannersFactory(context);
        final Banner tinkoffBlackBanner = factory.getBanner(BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME);
        if (tinkoffBlackBanner == null) {
            return null;
        }
        final View bannerView = tinkoffBlackBanner.makeView(vg);
        bannerView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerView.setVisibility(View.GONE);
            }
        });
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ProductDetailActivity.class);
                v.getContext().startActivity(intent);

                bannerView.setVisibility(View.GONE);
            }
        });
        return bannerView;
    }

    /**
     * Predicate that findView uses to pick out a view.
     */
    private interface ViewCondition {
        boolean is(View v);
    }

    /**
     * @return - найденный view, кторый удовлетворяет условию, переданному в параметрах.
     */
    private static View findView(View anch, ViewCondition condition) {
        // Depth-first, pre-order search. The anchor itself is tested first, then each child
        // subtree in index order, and the first match is returned.
        if (condition.is(anch)) {
            return anch;
        }
        if (anch instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) anch;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                View view = findView(child, condition);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }


    /**
     * Returns the given view unchanged when the banner is unavailable. Otherwise it returns a
     * vertical LinearLayout with the banner on top of the view.
     */
    public View showTinkoffBlackAssumption(View view) {
        BannersFactory factory = new BannersFactory(context);
        final Banner tinkoffBlackBanner = factory.getBanner(BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME);
        if (tinkoffBlackBanner == null) {
            return view;
        }
        // Sets the after-payment banner's show_alone preference to false. resolveAction(LAUNCH)
        // removes it again.
        disableShowingAfterPaymentBanner(context);


        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // createTinkoffBannerView builds its own factory and checks the conditions a second time,
        // so it can still return null here, and then only the wrapped view is added.
        final View bannerView = createTinkoffBannerView(context, ll);
        if (bannerView != null) {
            ll.addView(bannerView);
        }
        // The wrapped view fills the rest of the layout.
        ll.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ll;
    }

    /**
     * Исключение:
     * 1) не цеплять баннер, если нет самого анкора
     * 2) перехватывать все исключения
     * 3) если дебаг - бросать исключения
     */
    public void showTinkoffAfterPaymentAssumption(final View anch) {
        BannersFactory factory = new BannersFactory(context);
        final Banner tinkoffAfterPaymentBanner = factory.getBanner(BannersNames.TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME);
        if (tinkoffAfterPaymentBanner == null) {
            return;
        }
        if (anch == null) {
            return;
        }

        // Walks up the parent chain from the anchor to the nearest BannerSpikeLayout. Reaching a
        // parent that is not a View means there is none, and nothing is shown.
        View v = anch;
        try {
            while (true) {
                ViewParent vp = v.getParent();
                if (!(vp instanceof View)) {
                    return;
                }
                v = (View) vp;
                if (v instanceof BannerSpikeLayout) {
                    break;
                }
            }
            final BannerSpikeLayout bannerSpikeLayout = (BannerSpikeLayout) v;
            // Attaches only when the layout has no target view yet, so a banner already placed
            // there is not replaced.
            if (!bannerSpikeLayout.hasTargetView()) {
                bannerSpikeLayout.setAnchor(anch);
                OrangeBannerView banner = new OrangeBannerView(v.getContext());
                banner.setText(context.getString(R.string.mt_no_commission_banner_text));
                banner.setArrowInvisible();
                banner.setInteraction(new OrangeBannerView.Interaction() {
                    @Override
                    public void onClose(OrangeBannerView view) {
                        closeOrangeBanner(bannerSpikeLayout);

                        // Closing and acting both mark this banner unneeded rather than storing a
                        // last-shown time.
                        tinkoffAfterPaymentBanner.notNeedShow();
                    }

                    @Override
                    public void onAction(OrangeBannerView view) {
                        closeOrangeBanner(bannerSpikeLayout);

                        tinkoffAfterPaymentBanner.notNeedShow();

                        Intent intent = new Intent(view.getContext(), ProductDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                });
                banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bannerSpikeLayout.setTargetView(banner);
                bannerSpikeLayout.requestLayout();

                // Hides the banner after 4000 ms and calls onClose, which stores the last-shown
                // time. The task is posted once and is not cancelled when the user closes or taps
                // the banner first.
                anch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeOrangeBanner(bannerSpikeLayout);

                        tinkoffAfterPaymentBanner.onClose();
                    }
                }, 4000);
            }

        } catch (Exception e) {
            // v is whichever view the walk had reached, so the report uses that view's context.
            Analytics.getInstance(v.getContext()).trackFatalException(e);
            if (Glue.DEBUG) {
                throw e;
            }
        }
    }

    /**
     * Sets the after-payment banner's show_alone preference to false right away, before the delay.
     * The chat-specific chatParam condition is checked only when the 300 ms delayed task runs, so
     * it sees the state at that moment.
     */
    public void showSendMoneyBannerAssumption(final View anch, final ICondition chatParam) {
        BannersFactory factory = new BannersFactory(context);
        final Banner sendMoneyBanner = factory.getBanner(BannersNames.SEND_MONEY_BANNER_NAME);
        if (sendMoneyBanner == null) {
            return;
        }
        if (anch == null) {
            return;
        }


        disableShowingAfterPaymentBanner(context);
        anch.postDelayed(new Runnable() {
            @Override
            public void run() {
                View v = anch;
                try {
                    if (chatParam.condition()) {
                        // Same upward search for the nearest BannerSpikeLayout as in the
                        // after-payment method.
                        while (true) {
                            ViewParent vp = v.getParent();
                            if (!(vp instanceof View)) {
                                return;
                            }
                            v = (View) vp;
                            if (v instanceof BannerSpikeLayout) {
                                break;
                            }
                        }
                        final BannerSpikeLayout bannerSpikeLayout = (BannerSpikeLayout) v;
                        if (!bannerSpikeLayout.hasTargetView()) {
                            bannerSpikeLayout.setAnchor(anch);
                            OrangeBannerView banner = new OrangeBannerView(v.getContext());
                            // Close and action both call onClose, which stores the last-shown
                            // time. Through the send-money override, onClose also writes the
                            // Tinkoff Black launch count.
                            banner.setInteraction(new OrangeBannerView.Interaction() {
                                @Override
                                public void onClose(OrangeBannerView view) {
                                    closeOrangeBanner(bannerSpikeLayout);

                                    sendMoneyBanner.onClose();
                                }

                                @Override
                                public void onAction(OrangeBannerView view) {
                                    closeOrangeBanner(bannerSpikeLayout);

                                    sendMoneyBanner.onClose();

                                    // The action clicks the first ActionBarMenuItem found
                                    // depth-first under the anchor. If there is none, nothing more
                                    // happens after the banner closes.
                                    View v = findView(anch, new ViewCondition() {
                                        @Override
                                        public boolean is(View v) {
                                            return v instanceof ActionBarMenuItem;
                                        }
                                    });
                                    if (v != null) {
                                        v.performClick();
                                    }
                                }
                            });
                            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            bannerSpikeLayout.setTargetView(banner);
                            bannerSpikeLayout.requestLayout();
                        }
                    }
                } catch (Exception e) {
                    Analytics.getInstance(v.getContext()).trackFatalException(e);
                    if (Glue.DEBUG) {
                        throw e;
                    }
                }
            }
        }, 300);
    }

    /**
     * LAUNCH runs every banner's onLaunch in list order, then removes the after-payment show_alone
     * preference. REGISTER_TINKOFF_BLACK marks the original banner unneeded. NEW_VERSION removes
     * each banner's stored entries. A null action throws from the string switch.
     */
    public void resolveAction(String action) {
        BannersFactory factory = new BannersFactory(context);
        switch (action) {
            case LAUNCH: {
                ArrayList<Banner> banners = factory.getBanners();
                for (Banner banner : banners) {
                    banner.onLaunch();
                }

                clearAfterPaymentBannerInfo(factory);
                break;
            }
            case REGISTER_TINKOFF_BLACK: {
                // Uses getBannerAnyway, so the banner is marked even while it fails its
                // conditions.
                Banner banner = factory.getBannerAnyway(BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME);
                if (banner == null) {
                    return;
                } else {
                    banner.notNeedShow();
                }
                break;
            }
            case NEW_VERSION: {
                ArrayList<Banner> banners = factory.getBanners();
                for (Banner banner : banners) {
                    banner.onNewVersion();
                }
                break;
            }
        }
    }

    private void closeOrangeBanner(BannerSpikeLayout bannerSpikeLayout) {
        // Clearing the target view removes the banner, and invalidate requests a redraw.
        bannerSpikeLayout.setTargetView(null);
        bannerSpikeLayout.invalidate();
    }

    private void clearAfterPaymentBannerInfo(BannersFactory factory) {
        // The show_alone entry is removed outright rather than set, so reads fall back to the
        // default of true.
        Banner tinkoffAfterPaymentBanner = factory.getBannerAnyway(BannersNames.TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME);
        if (tinkoffAfterPaymentBanner != null) {
            ConditionPreferencesManager.clearShowAlonePref(tinkoffAfterPaymentBanner);
        }
    }

    private void disableShowingAfterPaymentBanner(Context context) {
        // Builds its own factory. The parameter shadows the field, but every caller passes the
        // application context field.
        BannersFactory factory = new BannersFactory(context);
        final Banner tinkoffAfterPaymentBanner = factory.getBannerAnyway(BannersNames.TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME);
        if (tinkoffAfterPaymentBanner != null) {
            ConditionPreferencesManager.writeShowAloneToPrefs(tinkoffAfterPaymentBanner);
        }
    }
}
