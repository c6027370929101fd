/*
 * Banner condition that passes unless the preferences for this banner mark it as not needed; the
 * value is read again on every call and never cached.
 */
package ru.tinkoff.telegram.mt.banners.conditions;

import ru.tinkoff.telegram.mt.banners.Banner;
import ru.tinkoff.telegram.mt.banners.ConditionPreferencesManager;
import ru.tinkoff.telegram.mt.base.ICondition;

public class ConditionNeed implements ICondition {
    private Banner banner;

    public ConditionNeed(Banner banner) {
        this.banner = banner;
    }

    @Override
    public boolean condition() {
        return !ConditionPreferencesManager.getNotNeedFromPrefs(banner);
    }
}
