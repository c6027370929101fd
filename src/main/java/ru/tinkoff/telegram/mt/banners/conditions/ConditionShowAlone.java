/*
 * Banner condition whose result is the show-alone flag stored in preferences for its banner, read
 * fresh from ConditionPreferencesManager on each call.
 */
package ru.tinkoff.telegram.mt.banners.conditions;

import ru.tinkoff.telegram.mt.banners.Banner;
import ru.tinkoff.telegram.mt.banners.ConditionPreferencesManager;
import ru.tinkoff.telegram.mt.base.ICondition;

public class ConditionShowAlone implements ICondition {
    private Banner banner;

    public ConditionShowAlone(Banner banner) {
        this.banner = banner;
    }

    @Override
    public boolean condition() {
        return ConditionPreferencesManager.getShowAloneFromPrefs(banner);
    }
}
