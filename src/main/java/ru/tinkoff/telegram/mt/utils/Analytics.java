/*
 * Sends payment and exception events to Google Analytics and sets up AppsFlyer through one shared
 * instance. getInstance creates it lazily, and init must then be called once to build the tracker.
 * The track methods throw IllegalStateException before init. initAppsFlyer does not depend on init
 * and takes an Activity.
 */
package ru.tinkoff.telegram.mt.utils;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

import java.util.Map;

public final class Analytics {

    private static final String GA_TRACK_ID_DEBUG = "YOUR_GA_TRACK_ID_DEBUG";
    private static final String GA_TRACK_ID_RELEASE = "YOUR_GA_TRACK_ID_RELEASE";

    private static final String APPS_FLYER_KEY = "YOUR_APPS_FLYER_KEY";

    private static Analytics instance;

    /**
     * Stores the application context rather than the passed one, so the shared instance does not
     * keep an Activity alive. Later calls ignore their argument.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context.getApplicationContext());
        }

        return instance;
    }

    private final Context context;

    private Tracker gaTracker;

    private boolean init = false;

    private Analytics(Context context) {
        this.context = context;
    }

    /**
     * A second call throws instead of building a second tracker.
     */
    public void init() {
        if (init) {
            throw new IllegalStateException("Analytics helper is already init");
        }

        initGoogleAnalytics();

        init = true;
    }

    /**
     * Sends a Transfer/transfer_success event labelled with payload.paymentId. When the id cannot
     * be read, nothing is sent.
     */
    public void trackSuccessfulPayment(JSONObject jsonResponse) {
        checkInit();

        String paymentId = extractPaymentIdFrom(jsonResponse);
        if (paymentId != null) {
            Map<String, String> event = new HitBuilders.EventBuilder()
                    .setAction("transfer_success")
                    .setCategory("Transfer")
                    .setLabel(paymentId)
                    .build();

            gaTracker.send(event);
        }
    }

    public void trackFatalException(Exception e) {
        trackException(e, true);
    }

    public void trackNonFatalException(Exception e) {
        trackException(e, false);
    }

    /**
     * The description is built from the exception and the name of the calling thread.
     */
    public void trackException(Exception e, boolean fatal) {
        checkInit();

        String description = new StandardExceptionParser(context, null)
                .getDescription(Thread.currentThread().getName(), e);
        Map<String, String> event = new HitBuilders.ExceptionBuilder()
                .setDescription(description)
                .setFatal(fatal)
                .build();

        gaTracker.send(event);
    }

    private void checkInit() {
        if (!init) {
            throw new IllegalStateException("Analytics helper is not yet init. Call init() first");
        }
    }

    public void initAppsFlyer(Activity activity, boolean needDeepLinkOnInitialization) {
        AppsFlyerLib.getInstance().init(activity, APPS_FLYER_KEY);
        AppsFlyerLib.getInstance().setGCMProjectID(activity, "YOUR_GCM_PROJECT_ID");
        if (needDeepLinkOnInitialization) {
            AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        }
    }

    /**
     * Uses the release tracking id and switches on ad-id collection and automatic reporting of
     * uncaught exceptions for this tracker.
     */
    private void initGoogleAnalytics() {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        gaTracker = ga.newTracker(GA_TRACK_ID_RELEASE);

        gaTracker.enableAdvertisingIdCollection(true);
        gaTracker.enableExceptionReporting(true);
    }

    /**
     * Any failure is printed and turned into null, whether the payload or paymentId key is missing
     * or the response itself is null.
     */
    private String extractPaymentIdFrom(JSONObject jsonResponse) {
        String paymentId;
        try {
            paymentId = jsonResponse.getJSONObject("payload").getString("paymentId");
        } catch (Exception e) {
            e.printStackTrace();
            paymentId = null;
        }

        return paymentId;
    }
}
