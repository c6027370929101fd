// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: logs its start-up calls, no network.
package com.appsflyer;

import android.app.Activity;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void init(Activity activity, String devKey) {
        Log.i(TAG, "init " + devKey + " from " + activity.getClass().getSimpleName());
    }

    public void setGCMProjectID(Activity activity, String projectId) {
        Log.i(TAG, "GCM project " + projectId);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "deep link " + activity.getIntent().getData());
    }
}
