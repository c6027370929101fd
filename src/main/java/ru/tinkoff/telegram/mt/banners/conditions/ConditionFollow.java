package ru.tinkoff.telegram.mt.banners.conditions;

import ru.tinkoff.telegram.mt.banners.Banner;
import ru.tinkoff.telegram.mt.banners.ConditionPreferencesManager;
import ru.tinkoff.telegram.mt.base.ICondition;

/**
 * Passes unless following is on. When following is on, it passes only while the banner's stored
 * show-at value is zero.
 */
public class ConditionFollow implements ICondition {
    private Banner banner;
    private boolean followShowAt = false;

    public ConditionFollow(Banner banner, boolean followShowAt) {
        this.banner = banner;
        this.followShowAt = followShowAt;
        if (this.followShowAt && !ConditionPreferencesManager.hasShowAtPrefs(banner))
            ConditionPreferencesManager.writeFollowShowAtToPrefs(this.banner);
    }

    public ConditionFollow(Banner banner, boolean followShowAt, int showAt) {
        this.banner = banner;
        this.followShowAt = followShowAt;

        // Writes preferences only when no show-at value is stored yet, so building this again does
        // not reset a stored value. The two-argument constructor writes the follow flag on the
        // same rule.
        if (followShowAt && !ConditionPreferencesManager.hasShowAtPrefs(banner)) {
            ConditionPreferencesManager.writeFollowShowAtToPrefs(this.banner);
            ConditionPreferencesManager.writeShowAtToPrefs(this.banner, showAt);
        }
    }

    @Override
    public boolean condition() {
        boolean success = true;

        if (followShowAt) {
            int showAt = ConditionPreferencesManager.getShowAtFromPrefs(banner);
            success = (showAt == 0);
        }

        return success;
    }
}
