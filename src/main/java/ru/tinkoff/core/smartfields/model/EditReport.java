/*
 * Counts how often each pair of action and target has been registered, in a two-level map from
 * action to target to count. It writes and restores those counts through an Android Parcel via
 * IParcelable. fillByParcel must read exactly the sequence writeToParcel wrote: an int size, then
 * for each action its string key, an int inner size and that action's entries. ReportMap is a
 * separate map from each action to the set of targets seen for it, without counts, and it has its
 * own parcel format.
 */
package ru.tinkoff.core.smartfields.model;

import android.os.Parcel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.tinkoff.core.smartfields.IParcelable;

public class EditReport implements IParcelable, Cloneable {
    public static final String VALUE_CHANGED = "EditReport:valueChanged";

    /**
     * The outer key is the action and the inner key is the target; each ActionCount is stored
     * under its own target string.
     */
    private HashMap<String, Map<String, ActionCount>> actions;

    public EditReport() {
        clear();
    }

    /**
     * Replaces the map instead of emptying it, so a copy made earlier with the copy constructor
     * keeps its own outer map.
     */
    public void clear() {
        actions = new HashMap<String, Map<String, ActionCount>>();
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        // The target key is not written separately, because ActionCount.target already equals it
        // and is used as the key again on read.
        int size = actions.size();
        parcel.writeInt(size);
        if (size != 0) {
            for (Map.Entry<String, Map<String, ActionCount>> entry : actions.entrySet()) {
                parcel.writeString(entry.getKey());
                Map<String, ActionCount> innerMap = entry.getValue();
                int innerMapSize = innerMap.size();
                parcel.writeInt(innerMapSize);
                if (innerMapSize != 0) {
                    for (ActionCount actionCount : innerMap.values()) {
                        parcel.writeString(actionCount.target);
                        parcel.writeInt(actionCount.count);
                    }
                }
            }
        }
    }

    @Override
    public void fillByParcel(Parcel parcel) {
        // Entries are added to the current map without clearing it first, so an action already
        // present is replaced by the map read for it. An action read with inner size 0 is skipped
        // and not stored.
        final int size = parcel.readInt();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                final String action = parcel.readString();
                final int innerSize = parcel.readInt();
                if (innerSize != 0) {
                    final Map<String, ActionCount> innerMap = new HashMap<String, ActionCount>();
                    for (int j = 0; j < innerSize; j++) {
                        // Reads the target, then the count, in the same order writeToParcel wrote
                        // them; the count read replaces the initial value of 1 set by the
                        // constructor.
                        final ActionCount actionCount = new ActionCount(parcel.readString());
                        actionCount.count = parcel.readInt();
                        innerMap.put(actionCount.target, actionCount);
                    }
                    actions.put(action, innerMap);
                }
            }
        }
    }

    /**
     * The first registration of a pair stores a count of 1 and each later one adds 1. For example,
     * three calls with ("edit", "name") make getActionCount("edit", "name") return 3.
     */
    public void registerReportAction(String action, String target) {
        Map<String, ActionCount> acts = actions.get(action);
        if (acts == null) {
            ActionCount actionCount = new ActionCount(target);
            acts = new HashMap<String, EditReport.ActionCount>();
            acts.put(actionCount.target, actionCount);
            actions.put(action, acts);
        } else {
            ActionCount actionCount = acts.get(target);
            if (actionCount == null) {
                actionCount = new ActionCount(target);
                acts.put(actionCount.target, actionCount);
            } else {
                actionCount.count++;
            }
        }
    }

    /**
     * Returns 0 for an unknown action or target, so an unregistered pair reads the same as a
     * missing one.
     */
    public int getActionCount(String action, String target) {
        int res = 0;
        Map<String, ActionCount> map = actions.get(action);
        if (map != null) {
            ActionCount actionCount = map.get(target);
            if (actionCount != null) {
                res = actionCount.count;
            }
        }
        return res;
    }

    /**
     * A mutable counter bound to one target. It starts at 1 because it is only created on a first
     * registration or while reading from a parcel.
     */
    private static class ActionCount implements Cloneable {
        final String target;
        int count;

        public ActionCount(String target) {
            super();
            this.target = target;
            this.count = 1;
        }

        /**
         * @see java.lang.Object#clone()
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            super.clone();
            // Builds the copy by hand from target and count, so the copy's count can change
            // without touching this one.
            ActionCount res = new ActionCount(this.target);
            res.count = this.count;
            return res;
        }
    }

    public static class ReportMap extends HashMap<String, Set<String>>
            implements
                IParcelable {
        /**
         * Creates the target set the first time an action is seen; adding a target twice leaves
         * one entry in the HashSet.
         */
        public void registerTarget(String action, String target) {
            Set<String> set = get(action);
            if (set == null) {
                set = new HashSet<String>();
                put(action, set);
            }
            set.add(target);
        }

        /**
         * @see ru.tinkoff.core.smartfields.IParcelable#writeToParcel(android.os.Parcel)
         */
        @Override
        public void writeToParcel(Parcel parcel) {
            int size = size();
            parcel.writeInt(size);
            if (size != 0) {
                for (Entry<String, Set<String>> entry : entrySet()) {
                    parcel.writeString(entry.getKey());
                    Set<String> value = entry.getValue();
                    int innerSize = value.size();
                    parcel.writeInt(innerSize);
                    if (innerSize != 0) {
                        for (String string : value) {
                            parcel.writeString(string);
                        }
                    }
                }
            }
        }

        /**
         * @see ru.tinkoff.core.smartfields.IParcelable#fillByParcel(android.os.Parcel)
         */
        @Override
        public void fillByParcel(Parcel parcel) {
            // Unlike EditReport.fillByParcel, an action with zero targets is still put into the
            // map, with an empty set.
            final int size = parcel.readInt();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    final String key = parcel.readString();

                    final Set<String> innerSet = new HashSet<String>();
                    put(key, innerSet);

                    final int innerSize = parcel.readInt();
                    if (innerSize != 0) {
                        for (int j = 0; j < innerSize; j++) {
                            innerSet.add(parcel.readString());
                        }
                    }
                }
            }
        }
    }

    public EditReport(EditReport original) {
        // HashMap.clone is shallow: the copy gets its own outer map but shares the inner maps and
        // ActionCount objects with the original. Registering an action that already exists in
        // either report therefore changes the counts both see, while clear on one leaves the other
        // intact.
        this.actions = (HashMap<String, Map<String, ActionCount>>) original.actions.clone();
    }

}
