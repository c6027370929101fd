/*
 * A smart field whose content lives in an ordered list of child fields rather than in a value of
 * its own. addField makes this group each child's parent; attaching to a form, releasing views
 * and, when unwrapping, refreshing short views are passed on to every child. Parcel state is
 * written as the base field state, then the unwrapping flag, then the children through subclass
 * hooks, and fillByParcel reads it back in that same sequence. An unwrapping group has no short
 * view of its own, so each child shows its own view instead.
 */
package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewParent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container for other {@link SmartField}s.
 */

public abstract class SmartFieldsGroup<T extends Serializable> extends SmartField<T> implements FieldsParent, Iterable<SmartField<?>> {

    /**
     * The unwrapping flag decides whether the group shows one short view or leaves that to each
     * child. It also exempts the group from the editability rule in addField.
     */
    public SmartFieldsGroup(boolean unwrappingShortView) {
        this.unwrappingShortView = unwrappingShortView;
        fields = new ArrayList<>();
    }

    public List<SmartField<?>> getInnerFields() {
        // This is a read-only view over the live list, so later addField and removeField calls
        // show through it.
        return Collections.unmodifiableList(fields);
    }

    public boolean isUnwrappingShortView() {
        return unwrappingShortView;
    }

    public boolean isSplittingParameterValues() {
        return splitParameterValues;
    }

    public void setSplitParameterValues(boolean splitParameterValues) {
        this.splitParameterValues = splitParameterValues;
    }

    public SmartField<?> getField(int position){
        // Throws IndexOutOfBoundsException when the position is outside 0..size-1.
        return fields.get(position);
    }

    public void addField(SmartField field) {
        // The child is reparented before it is appended. Once one non-editable child has made the
        // group non-editable, adding editable children later does not turn editability back on.
        field.setParent(this);
        fields.add(field);
        if (!unwrappingShortView && !field.isEditable() && isEditable()) // If any of the fields is not editable composition of fields should be also not editable except case when inner fields do not have it own view
            setEditable(false);
    }

    public void removeField(SmartField field) {
        // List.remove takes out only the first child equal to the argument. Editability changed
        // earlier by addField is left as it is.
        field.setParent(null);
        fields.remove(field);
    }

    @Override
    public void onFieldSuggestPicked(SmartField<?> field, Object suggest) {
        // do nothing
    }

    /**
     * Order matters, because mergeWith pairs these children with the other group's children by
     * index.
     */
    private final ArrayList<SmartField<?>> fields;
    private boolean unwrappingShortView;
    private boolean splitParameterValues;

     @Override
    public View onCreateFullView(final Context context, final ViewParent parent) {
        // The group has no full view of its own.
        return null;
    }

    protected abstract void onWriteChildrenToParcel(Parcel dest);

    protected abstract void onReadChildrenFromParcel(Parcel source);

    @Override
    protected void writeValueToParcel(Parcel dest) {
    }

    @Override
    protected T readValueFromParcel(Parcel in) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // fillByParcel must read these in exactly this sequence: base state, the flag as 1 or 0,
        // then the children.
        super.writeToParcel(dest);
        dest.writeInt(unwrappingShortView ? 1 : 0);
        onWriteChildrenToParcel(dest);
    }

    @Override
    public void fillByParcel(Parcel in) {
        super.fillByParcel(in);
        // Any stored int other than 1 reads back as false.
        unwrappingShortView = in.readInt() == 1;
        onReadChildrenFromParcel(in);
    }

    @Override
    public SmartField createSmartField(String className) {
        // Class lookup is forwarded to the parent, so the group can only resolve classes once it
        // has one.
        return getParent().createSmartField(className);
    }

    @Override
    public Iterator iterator() {
        // The iterator comes from the unmodifiable view, so calling remove() on it throws
        // UnsupportedOperationException.
        return getInnerFields().iterator();
    }

    @Override
    public void onAttachToForm(Context context) {
        for (SmartField<?> field : fields) {
            // The group's required flag overwrites each child's own flag before that child
            // attaches.
            field.getInfo().setRequiredField(getInfo().isRequiredField());
            field.onAttachToForm(context);
        }
    }

    @Override
    public void updateShortView() {
        if (!unwrappingShortView) {
            super.updateShortView();
        } else {
            for (SmartField<?> field : this) {
                field.updateShortView();
            }
        }
    }

    @Override
    protected View onCreateShortView(final Context context, final ViewParent parent) {
        if (unwrappingShortView) {
            // Callers of an unwrapping group must build and show the children's short views
            // instead.
            throw new UnsupportedOperationException("The field group is 'unwrapping short view' so it doesn't have own short view, display children views");
        } else {
            return super.onCreateShortView(context, parent);
        }
    }

    @Override
    protected void onReleaseView() {
        // The group's own view is released first, then each child's view.
        super.onReleaseView();
        for(SmartField<?> theField : fields) {
            theField.releaseView();
        }
    }

    @Override
    public void registerSmartFieldClass(Class<? extends SmartField<?>> theClass) {
        throw new UnsupportedOperationException("Cannot register SmartField class on the SmartFieldGroup. Use form.");
    }

    @Override
    public void mergeWith(SmartField<T> field) {
        // Only another group with the same number of children is accepted, because children are
        // paired by index.
        if (field == null || !(field instanceof SmartFieldsGroup)) {
            throw new IllegalArgumentException("Field to merge with should be a non-null SmartFieldGroup. Passed: " + field);
        }
        SmartFieldsGroup group = (SmartFieldsGroup) field;
        List<SmartField<?>> newFields = group.getInnerFields();
        if (newFields.size() != fields.size()) {
            throw new IllegalStateException("Wrong fields count on merge");
        }
        // Changes are reported against the incoming group before any child is merged.
        reportChangesIfAny(field);
        for (int i = 0; i < fields.size(); i++) {
             SmartField<?> newField = newFields.get(i);
            // A child whose counterpart does not deliver a value keeps its current value. For
            // example, with three children where only the second counterpart declines, children 0
            // and 2 are merged.
            if (newField.shouldDeliverValue()) {
                ((SmartField) fields.get(i)).mergeWith(newField);
            }
        }
        // After the children are merged, the short view is refreshed and additional info is
        // reloaded.
        updateShortView(true);
        onLoadAdditionalInfo();
    }
}
