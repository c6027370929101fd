/*
 * Builds a fixed set of three banners from the stored MtConfig, each with its own conditions and
 * lifecycle overrides, and looks them up by name. The constructor runs initBanners, so a factory's
 * list is complete as soon as it exists. If no previous config can be restored, the list stays
 * empty and both lookups return null. When the send-money banner is closed or marked unneeded, it
 * writes a launch count for the original Tinkoff Black banner through startShowingTinkoffBlack.
 * This ties the two banners together.
 */
package ru.tinkoff.telegram.mt.banners;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.banners.conditions.ConditionFollow;
import ru.tinkoff.telegram.mt.banners.conditions.ConditionNeed;
import ru.tinkoff.telegram.mt.banners.conditions.ConditionRepeat;
import ru.tinkoff.telegram.mt.banners.conditions.ConditionShowAlone;
import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;

public class BannersFactory {

    private Context context;
    private ArrayList<Banner> banners;

    public BannersFactory(Context context) {
        this.context = context;
        banners = new ArrayList<>();
        initBanners();
    }

    /**
     * Returns the first banner with this exact name that also passes checkNeedShow, or null.
     */
    @Nullable
    public Banner getBanner(String bannerName) {
        for (Banner banner : banners) {
            if (banner.getName().equals(bannerName)) {
                if (banner.checkNeedShow()) {
                    return banner;
                }
            }
        }
        return null;
    }

    /**
     * Matches by name like getBanner but skips the conditions. Callers use it to update
     * preferences whether or not the banner would show.
     */
    @Nullable
    public Banner getBannerAnyway(String bannerName) {
        for (Banner banner : banners) {
            if (banner.getName().equals(bannerName)) {
                return banner;
            }
        }
        return null;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    @SuppressWarnings("ConstantConditions")
    private void initBanners() {
        MtAppPart mtAppPart = MtAppPart.getMtAppInstance(context);
        final MtConfig config = mtAppPart.restorePreviousConfig();
        // Without a stored config, no banners are created.
        if (config != null) {
            Banner sendMoneyBanner = new Banner(BannersNames.SEND_MONEY_BANNER_NAME, context) {
                @Override
                public void initConditions() {
                    // If mtBanners or chat is missing, the chained call throws, the catch swallows
                    // it, and these defaults of 3 launches and 30 days stay. If chat exists but
                    // lacks a key, optInt gives 0 for that key.
                    int defShowAt = 3;
                    int days = 30;
                    try {
                        JSONObject jConfig = config.createJson();
                        defShowAt = jConfig.optJSONObject("mtBanners").optJSONObject("chat").optInt("launchesToShow");
                        days = jConfig.optJSONObject("mtBanners").optJSONObject("chat").optInt("daysToShowAfterClose");
                    } catch (Exception e) {
                        //ignore
                    }
                    // checkNeedShow evaluates these conditions in the order they are added here.
                    addCondition(new ConditionRepeat(this, true, days));
                    addCondition(new ConditionNeed(this));
                    addCondition(new ConditionFollow(this, true, defShowAt));
                }

                @Override
                public View makeView(ViewGroup vg) {
                    // This banner has no inflated view of its own. BannersHelper shows it as an
                    // OrangeBannerView attached to a BannerSpikeLayout.
                    return null;
                }


                @Override
                public void onLaunch() {
                    super.onLaunch();

                    // Runs after the base step, which may count the launch down. An old session
                    // then marks the banner unneeded, and that in turn writes the Tinkoff Black
                    // launch count.
                    MtAppPart mtAppPart = MtAppPart.getMtAppInstance(context);
                    if (mtAppPart.hasOldSession()) {
                        notNeedShow();
                    }
                }

                @Override
                public void notNeedShow() {
                    super.notNeedShow();

                    // Both notNeedShow and onClose lead to startShowingTinkoffBlack, so either way
                    // of leaving this banner sets up the next one.
                    startShowingTinkoffBlack(config);
                }

                @Override
                public void onClose() {
                    super.onClose();

                    startShowingTinkoffBlack(config);
                }
            };
            sendMoneyBanner.initConditions();

            Banner tinkoffBlackOriginalBanner = new Banner(BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME, context) {
                @Override
                public void initConditions() {
                    // Uses the shorter ConditionRepeat and ConditionFollow constructors, with no
                    // day or launch counts.
                    addCondition(new ConditionRepeat(this, false));
                    addCondition(new ConditionNeed(this));
                    addCondition(new ConditionFollow(this, true));
                }

                @Override
                public View makeView(ViewGroup vg) {
                    // This is the only banner here with its own layout. BannersHelper looks up
                    // R.id.btn_close inside it, so the layout must contain that id.
                    return LayoutInflater.from(context).inflate(R.layout.mt_tinkoff_black_banner, vg, false);
                }
            };
            tinkoffBlackOriginalBanner.initConditions();

            Banner tinkoffBlackAfterPaymentBanner = new Banner(BannersNames.TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME, context) {
                @Override
                public void initConditions() {
                    int days = 30;
                    addCondition(new ConditionRepeat(this, true, days));
                    addCondition(new ConditionNeed(this));
                    addCondition(new ConditionFollow(this, false));
                    // BannersHelper sets this banner's show_alone preference to false whenever the
                    // Tinkoff Black or send-money banner is offered. It removes the preference
                    // again on each launch.
                    addCondition(new ConditionShowAlone(this));
                }

                @Override
                public View makeView(ViewGroup vg) {
                    return null;
                }
            };
            tinkoffBlackAfterPaymentBanner.initConditions();

            // List order is the order resolveAction runs onLaunch. The send-money banner's
            // onLaunch may write the Tinkoff Black showAt before that banner's own onLaunch
            // decrements it.
            banners.add(sendMoneyBanner);
            banners.add(tinkoffBlackOriginalBanner);
            banners.add(tinkoffBlackAfterPaymentBanner);
        }
    }

    /**
     * Writes the Tinkoff Black launch count only when none is stored yet, so repeated closes never
     * reset a countdown already in progress. The default of 4 stays when reading chatList throws.
     */
    private void startShowingTinkoffBlack(MtConfig config) {
        Banner tinkoffBlack = getBannerAnyway(BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME);
        if (tinkoffBlack != null) {
            if (!ConditionPreferencesManager.hasShowAtPrefs(tinkoffBlack)) {
                int defShowAt = 4;
                try {
                    defShowAt = config.createJson().optJSONObject("mtBanners").optJSONObject("chatList").optInt("launchesToShow");
                } catch (Exception e) {
                    //ignore
                }
                ConditionPreferencesManager.writeShowAtToPrefs(tinkoffBlack, defShowAt);
            }
        }
    }
}
