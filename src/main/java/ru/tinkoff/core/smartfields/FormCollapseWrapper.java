package ru.tinkoff.core.smartfields;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Специальный класс-обёртка - позволяет иметь в форме поля, которые могут отображаться свёрнуто или развёрнуто
 * Работает только с BASE-полями
 */
@SuppressWarnings("unused")
public class FormCollapseWrapper extends Form {

    /**
     * Typed as a Form creator so it can stand in for Form.CREATOR, but it always rebuilds a
     * wrapper through the Parcel constructor.
     */
    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {
        @Override
        public FormCollapseWrapper createFromParcel(Parcel source) {
            return new FormCollapseWrapper(source);
        }

        @Override
        public FormCollapseWrapper[] newArray(int size) {
            return new FormCollapseWrapper[size];
        }
    };

    private final HashSet<String> alwaysVisibleFields;
    private final Form baseForm;
    private boolean collapsed;

    /**
     * Создание wrapper'а над данной формой
     *
     * @param rootForm            другая форма
     * @param alwaysVisibleFields список полей, которые всегда должны быть видимыми
     */
    public FormCollapseWrapper(Form rootForm, String... alwaysVisibleFields) {
        // Uses the root form's factory, so fields created by the wrapper come from the same
        // factory.
        super(rootForm.getSmartFieldFactory());
        baseForm = rootForm;
        this.alwaysVisibleFields = new HashSet<String>();

        // A null varargs array leaves the key set empty, so no field is carried over.
        if (alwaysVisibleFields != null) {
            this.alwaysVisibleFields.addAll(Arrays.asList(alwaysVisibleFields));
        }
        //копируем контекст, дополнения полей и слушатель исходной формы
        setContext(rootForm.getContext());
        setFieldSupplements(rootForm.getFieldSupplements());
        setListener(rootForm.getListener());
        //перенос alwaysVisibleFields, с их значениями
        for (SmartField<?> field : rootForm.getFieldsList(Form.FieldPresence.BASE)) {
            if (this.alwaysVisibleFields.contains(field.getParameterKey())) {
                addField(field);
            }
        }
    }

    public Form getForm() {
        // Collapsed shows the wrapper with its always-visible subset; expanded shows the root form
        // itself.
        return collapsed ? this : baseForm;
    }

    public void setCollapsed(boolean collapsed) {
        // Repeating the current state does nothing, so views are not released without a change.
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            //отсоединяем всё перед переходом, чтобы все View-элементы пересоздались
            releaseViews();
            // While collapsed, the root form is parented to this wrapper; expanding clears that
            // parent.
            baseForm.setParent(collapsed ? this : null);
        }
    }

    //отсоединяет View всех BASE-полей исходной формы
    @Override
    public void releaseViews() {
        // Releases the root form's BASE field views, not a separate set held by the wrapper.
        for (SmartField<?> field : baseForm.getFieldsList(FieldPresence.BASE)) {
            field.releaseView();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // The constructor reads these back in exactly this order: form state, root form, key set,
        // flag.
        super.writeToParcel(dest, parcelableFlags);
        dest.writeParcelable(baseForm, 0);
        dest.writeSerializable(alwaysVisibleFields);
        dest.writeInt(collapsed ? 1 : 0);
    }

    protected FormCollapseWrapper(Parcel in) {
        super(in);
        baseForm = in.readParcelable(Form.class.getClassLoader());
        // Unchecked cast; it holds only because writeToParcel stores a HashSet of keys here.
        alwaysVisibleFields = (HashSet<String>) in.readSerializable();
        collapsed = in.readInt() == 1;
    }
}
