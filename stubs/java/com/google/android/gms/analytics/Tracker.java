// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: logs the hits it is given, no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GA";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
        Log.i(TAG, "tracker " + trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, trackingId + " advertising id collection " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, trackingId + " exception reporting " + enabled);
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " hit " + hit);
    }
}
