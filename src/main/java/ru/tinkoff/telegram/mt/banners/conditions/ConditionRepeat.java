/*
 * Banner condition that allows a banner never shown before, or a repeatable one whose last showing
 * is more than the configured number of days old, 30 by default.
 */
package ru.tinkoff.telegram.mt.banners.conditions;

import android.text.format.DateUtils;

import ru.tinkoff.telegram.mt.banners.Banner;
import ru.tinkoff.telegram.mt.banners.ConditionPreferencesManager;
import ru.tinkoff.telegram.mt.base.ICondition;

public class ConditionRepeat implements ICondition {
    private boolean repeatable;
    private int days = 30;
    private Banner banner;

    public ConditionRepeat(Banner banner, boolean repeatable) {
        this.banner = banner;
        this.repeatable = repeatable;
        // For a non-repeatable banner days becomes -1, but condition never reads days in that
        // case.
        if (!this.repeatable) this.days = -1;
    }

    public ConditionRepeat(Banner banner, boolean repeatable, int days) {
        this.banner = banner;
        this.repeatable = repeatable;
        this.days = (!this.repeatable) ? -1 : days;
    }

    @Override
    public boolean condition() {
        // Example: with days 30, a banner last shown 31 days ago passes, while one shown 29 days
        // ago fails, as does any already shown non-repeatable one.
        long lastShow = ConditionPreferencesManager.getLastShowFromPrefs(banner);

        // A lastShow of -1 means the banner was never shown.
        if (lastShow == -1 || (repeatable && System.currentTimeMillis() - lastShow > (DateUtils.DAY_IN_MILLIS * days))) {
            return true;
        } else return false;
    }
}
