/*
 * Base for a named banner that decides whether it should appear and records its lifecycle in
 * shared preferences. Subclasses supply makeView and initConditions, and initConditions must be
 * called to fill the condition list. checkNeedShow requires every added condition to hold unless
 * Glue.CONSTANT_ALWAYS_SHOW_BANNERS is set. The hooks onLaunch, notNeedShow, onClose and
 * onNewVersion each delegate to ConditionPreferencesManager, which keys its entries by the banner
 * name.
 */
package ru.tinkoff.telegram.mt.banners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.base.ICondition;

public abstract class Banner {

    private String name;
    private Context context;
    private ArrayList<ICondition> conditions;

    public Banner(String name, Context context) {
        this.name = name;
        this.context = context;
        conditions = new ArrayList<>();
    }

    public void addCondition(ICondition condition) {
        conditions.add(condition);
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    /**
     * With no conditions added, the loop does nothing and the banner shows. Conditions are checked
     * in the order they were added, and the first one that fails stops the check.
     */
    public boolean checkNeedShow() {
        if (!Glue.CONSTANT_ALWAYS_SHOW_BANNERS) {
            for (ICondition condition : conditions) {
                if (!condition.condition()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onLaunch() {
        ConditionPreferencesManager.writeDecShowAtToPrefs(this);
    }

    public void notNeedShow() {
        ConditionPreferencesManager.writeNotNeedToPrefs(this);
    }

    public void onClose() {
        ConditionPreferencesManager.writeLastShownToPrefs(this);
    }

    public void onNewVersion() {
        ConditionPreferencesManager.writeNewVersionToPrefs(this);
    }

    public abstract void initConditions();

    public abstract View makeView(ViewGroup vg);
}
