/*
 * Stores per-banner state in the private SharedPreferences file named banners, under keys made of
 * the banner name followed by a tag. It tracks the last close time, a not-needed flag, a launch
 * countdown, a flag saying whether that countdown is followed, and a show_alone flag.
 * writeNewVersionToPrefs removes all five for one banner. Some writes use commit, which writes
 * synchronously, and others use apply, which writes in the background; both update the in-memory
 * values at once.
 */
package ru.tinkoff.telegram.mt.banners;

import android.content.Context;
import android.content.SharedPreferences;

public class ConditionPreferencesManager {

    public static final String PREFS_FILE_NAME = "banners";
    public static final String TAG_LAST_SHOWN = "last_show";
    public static final String TAG_NOT_NEED = "not_need";
    public static final String TAG_FOLLOW_SHOW_AT = "isFollowShowAt";
    public static final String TAG_SHOW_AT = "showAt";
    public static final String TAG_SHOW_ALONE = "show_alone";
    /**
     * Returned as the showAt default when nothing is stored, and hasShowAtPrefs treats it as
     * absent. A stored showAt equal to this number would also read as absent.
     */
    public static final int EMPTY_SHOW_AT_PREFS_NUMBER = 100524;

    public static void writeLastShownToPrefs(Banner banner) {
        getPrefs(banner.getContext()).edit().putLong(banner.getName() + TAG_LAST_SHOWN, System.currentTimeMillis()).apply();
    }

    public static long getLastShowFromPrefs(Banner banner) {
        // -1 means no close has been recorded since the last reset.
        return getPrefs(banner.getContext()).getLong(banner.getName() + TAG_LAST_SHOWN, -1);
    }

    public static void writeNotNeedToPrefs(Banner banner) {
        getPrefs(banner.getContext()).edit().putBoolean(banner.getName() + TAG_NOT_NEED, true).apply();
    }

    public static boolean getNotNeedFromPrefs(Banner banner) {
        return getPrefs(banner.getContext()).getBoolean(banner.getName() + TAG_NOT_NEED, false);
    }

    public static void writeShowAtToPrefs(Banner banner, int showAt) {
        getPrefs(banner.getContext()).edit().putInt(banner.getName() + TAG_SHOW_AT, showAt).commit();
    }

    /**
     * Counts down only when the follow flag is set and a showAt exists. For example, a showAt of 1
     * becomes 0, the follow flag is switched off and 0 is stored. Later launches then leave the
     * value alone.
     */
    public static void writeDecShowAtToPrefs(Banner banner) {
        boolean followShowAt = isFollowShowAtFromPrefs(banner);
        if (followShowAt && hasShowAtPrefs(banner)) {
            int currentShowAt = getShowAtFromPrefs(banner);
            currentShowAt--;

            if (currentShowAt == 0) {
                getPrefs(banner.getContext()).edit().putBoolean(banner.getName() + TAG_FOLLOW_SHOW_AT, false).commit();
            }

            getPrefs(banner.getContext()).edit().putInt(banner.getName() + TAG_SHOW_AT, currentShowAt).apply();
        }
    }

    public static int getShowAtFromPrefs(Banner banner) {
        return getPrefs(banner.getContext()).getInt(banner.getName() + TAG_SHOW_AT, EMPTY_SHOW_AT_PREFS_NUMBER);
    }

    public static boolean hasShowAtPrefs(Banner banner) {
        return getShowAtFromPrefs(banner) != EMPTY_SHOW_AT_PREFS_NUMBER;
    }

    public static void writeFollowShowAtToPrefs(Banner banner) {
        getPrefs(banner.getContext()).edit().putBoolean(banner.getName() + TAG_FOLLOW_SHOW_AT, true).commit();
    }

    public static boolean isFollowShowAtFromPrefs(Banner banner) {
        return getPrefs(banner.getContext()).getBoolean(banner.getName() + TAG_FOLLOW_SHOW_AT, false);
    }

    public static void writeNewVersionToPrefs(Banner banner) {
        getPrefs(banner.getContext()).edit()
                .remove(banner.getName() + TAG_LAST_SHOWN)
                .remove(banner.getName() + TAG_NOT_NEED)
                .remove(banner.getName() + TAG_FOLLOW_SHOW_AT)
                .remove(banner.getName() + TAG_SHOW_AT)
                .remove(banner.getName() + TAG_SHOW_ALONE)
                .commit();
    }

    public static void writeShowAloneToPrefs(Banner banner) {
        // Writes false, the opposite of the default true used when reading. clearShowAlonePref
        // removes the key, so reads return true again.
        getPrefs(banner.getContext()).edit().putBoolean(banner.getName() + TAG_SHOW_ALONE, false).apply();
    }

    public static boolean getShowAloneFromPrefs(Banner banner) {
        return getPrefs(banner.getContext()).getBoolean(banner.getName() + TAG_SHOW_ALONE, true);
    }

    public static void clearShowAlonePref(Banner banner) {
        getPrefs(banner.getContext()).edit().remove(banner.getName() + TAG_SHOW_ALONE).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

}
