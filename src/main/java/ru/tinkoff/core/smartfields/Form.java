package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.tinkoff.core.smartfields.model.EditReport;

/**
 * An ordered set of fields with the context, supplements and click listener they work with.
 * Parcelled with its fields, so the expanded editor can edit a copy that is merged back.
 */
public class Form implements Parcelable, View.OnClickListener, FieldsParent {

    /**
     * BASE: the form's own fields. EXPANDED_SHORT: the short views shown (unwrapping groups give
     * their children). EXPANDED_FULL: the editor pages (every group gives its editable children).
     */
    public enum FieldPresence {
        BASE, EXPANDED_SHORT, EXPANDED_FULL
    }

    public interface SmartFieldClickListener {
        void onSmartFieldClick(Form form, SmartField<?> field);
    }

    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel source) {
            return new Form(source);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };

    private final SmartFieldFactory factory;
    private final ArrayList<SmartField<?>> fields = new ArrayList<>();
    private final EditReport editReport = new EditReport();
    private Context context;
    private FieldSupplements fieldSupplements;
    private SmartFieldClickListener listener;
    private Form parent;
    private int expandedFieldIndex;
    private boolean expanded;

    public Form(SmartFieldFactory factory) {
        this.factory = factory;
    }

    /**
     * Each field is parented before it is filled, because groups create children through it.
     */
    protected Form(Parcel in) {
        factory = in.readParcelable(Form.class.getClassLoader());
        expandedFieldIndex = in.readInt();
        editReport.fillByParcel(in);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            SmartField<?> field = factory.createSmartField(in.readString());
            field.setParent(this);
            field.fillByParcel(in);
            fields.add(field);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(factory, flags);
        dest.writeInt(expandedFieldIndex);
        editReport.writeToParcel(dest);
        dest.writeInt(fields.size());
        for (SmartField<?> field : fields) {
            dest.writeString(field.getClass().getCanonicalName());
            field.writeToParcel(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SmartFieldFactory getSmartFieldFactory() {
        return factory;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        attachFields();
    }

    public FieldSupplements getFieldSupplements() {
        return fieldSupplements;
    }

    public void setFieldSupplements(FieldSupplements fieldSupplements) {
        this.fieldSupplements = fieldSupplements;
        attachFields();
    }

    private void attachFields() {
        if (context != null) {
            for (SmartField<?> field : fields) {
                field.onAttachToForm(context);
            }
        }
    }

    public SmartFieldClickListener getListener() {
        return listener;
    }

    public void setListener(SmartFieldClickListener listener) {
        this.listener = listener;
    }

    /**
     * A FormCollapseWrapper over this form while it is collapsed; fields then belong to it.
     */
    public Form getParent() {
        return parent;
    }

    public void setParent(Form parent) {
        this.parent = parent;
    }

    public EditReport getEditReport() {
        return editReport;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getExpandedFieldIndex() {
        return expandedFieldIndex;
    }

    public void setExpandedFieldIndex(int expandedFieldIndex) {
        this.expandedFieldIndex = expandedFieldIndex;
    }

    public List<SmartField<?>> getFieldsList(FieldPresence presence) {
        if (presence == FieldPresence.BASE) {
            return Collections.unmodifiableList(fields);
        }
        List<SmartField<?>> result = new ArrayList<>();
        for (SmartField<?> field : fields) {
            collect(field, presence == FieldPresence.EXPANDED_FULL, result);
        }
        return result;
    }

    private static void collect(SmartField<?> field, boolean pages, List<SmartField<?>> result) {
        if (pages && !field.isEditable()) {
            return;
        }
        if (field instanceof SmartFieldsGroup && (pages || ((SmartFieldsGroup<?>) field).isUnwrappingShortView())) {
            for (SmartField<?> inner : ((SmartFieldsGroup<?>) field).getInnerFields()) {
                collect(inner, pages, result);
            }
        } else {
            result.add(field);
        }
    }

    public SmartField<?> getFieldAt(int index, FieldPresence presence) {
        return getFieldsList(presence).get(index);
    }

    static boolean isInside(SmartField<?> field, SmartField<?> group) {
        for (FieldsParent p = field.getParent(); p instanceof SmartField; p = ((SmartField<?>) p).getParent()) {
            if (p == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * A field already in a form or group keeps its parent, so the fields a FormCollapseWrapper
     * shows still belong to the root form.
     */
    @Override
    public void addField(SmartField field) {
        if (field.getParent() == null) {
            field.setParent(this);
        }
        fields.add(field);
        if (context != null) {
            field.onAttachToForm(context);
        }
    }

    @Override
    public void removeField(SmartField field) {
        fields.remove(field);
        if (field.getParent() == this) {
            field.setParent(null);
        }
    }

    @Override
    public void onFieldSuggestPicked(SmartField<?> field, Object item) {
    }

    @Override
    public SmartField createSmartField(String className) {
        return factory.createSmartField(className);
    }

    @Override
    public void registerSmartFieldClass(Class<? extends SmartField<?>> clazz) {
        factory.registerSmartFieldClass(clazz);
    }

    /**
     * Marks every field, group children included, as delivering no value (editor's Cancel).
     */
    public void cancelValueDeliver() {
        cancelValueDeliver(fields);
    }

    private static void cancelValueDeliver(List<SmartField<?>> list) {
        for (SmartField<?> field : list) {
            field.setDeliverValue(false);
            if (field instanceof SmartFieldsGroup) {
                cancelValueDeliver(((SmartFieldsGroup<?>) field).getInnerFields());
            }
        }
    }

    public void releaseViews() {
        for (SmartField<?> field : fields) {
            field.releaseView();
        }
    }

    /**
     * Takes the values of a copy of this form (the editor's result), field by field; fields of
     * the copy that deliver no value are skipped.
     */
    @SuppressWarnings("unchecked")
    public void mergeWith(Form other) {
        List<SmartField<?>> others = other.getFieldsList(FieldPresence.BASE);
        if (others.size() != fields.size()) {
            throw new IllegalArgumentException("Wrong fields count on merge");
        }
        for (int i = 0; i < fields.size(); i++) {
            if (others.get(i).shouldDeliverValue()) {
                ((SmartField) fields.get(i)).mergeWith(others.get(i));
            }
        }
    }

    /**
     * A tap on a short view: the field's first editor page becomes the expanded index and the
     * listener is told.
     */
    @Override
    public void onClick(View v) {
        for (SmartField<?> field : getFieldsList(FieldPresence.EXPANDED_SHORT)) {
            if (v == field.getView() || v == field.getClickableView()) {
                List<SmartField<?>> pages = getFieldsList(FieldPresence.EXPANDED_FULL);
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i) == field || isInside(pages.get(i), field)) {
                        expandedFieldIndex = i;
                        break;
                    }
                }
                if (listener != null) {
                    listener.onSmartFieldClick(this, field);
                }
                return;
            }
        }
    }
}
