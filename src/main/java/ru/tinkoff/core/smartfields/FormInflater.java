/*
 * Builds forms and places the short views of their fields into layouts. The constructors require a
 * non-null SmartFieldFactory, and createForm gives each new Form that factory, the stored
 * supplements and a context. replaceSmartViewStub removes a placeholder view from its parent and
 * inserts field short views at the same position. For a group that unwraps, it inserts one view
 * per inner field; otherwise it inserts the field's own view. It also connects each clickable view
 * to the given listener. Creating and registering fields is passed straight to the factory.
 */
package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ru.tinkoff.core.smartfields.view.SmartFieldView;

/**
 * Класс, инкапсулирующий в себе логику создания формы.
 */
@SuppressWarnings("unused")
public class FormInflater implements ISmartFieldFactory {

    private final FieldSupplements supplements;
    private final SmartFieldFactory factory;

    /**
     * Clears the container first, so calling this again rebuilds it instead of appending
     * duplicates. Views are added in the order of the form's EXPANDED_SHORT fields.
     */
    public static void setupFormOnViewGroup (Form form, ViewGroup mainContainer){
        mainContainer.removeAllViews();
        for (SmartField<?> field : form.getFieldsList(Form.FieldPresence.EXPANDED_SHORT)) {
            View view = field.createShortView(form.getContext(), mainContainer);
            View clickable = field.getClickableView();
            // The form itself receives clicks. A field with no clickable view gets no listener.
            if (clickable != null) {
                clickable.setOnClickListener(form);
            }
            mainContainer.addView(view);
        }
    }

    public FormInflater(FieldSupplements fieldSupplements) {
        this(new SmartFieldFactory(), fieldSupplements);
    }

    public FormInflater(SmartFieldFactory factory, FieldSupplements fieldSupplements) {
        this.supplements = fieldSupplements;
        // Only the factory is checked. The supplements are stored as given, null included.
        if (factory == null) {
            throw new NullPointerException("Factory cannot be null");
        }
        this.factory = factory;
    }

    protected SmartFieldFactory getFactory() {
        return factory;
    }

    protected Form createForm(Context context) {
        Form result = new Form(factory);
        result.setFieldSupplements(supplements);
        result.setContext(context);
        return result;
    }

    protected void replaceSmartViewStub(View smartViewStub, SmartField<?> smartField, Context context,
                                        View.OnClickListener listener) {
        ViewParent parent = smartViewStub.getParent();
        // A stub that is not attached to a ViewGroup fails this check, including when getParent
        // returns null.
        if (!(parent instanceof ViewGroup)) {
            throw new IllegalStateException("SmartFieldView must have a non null ViewGroup parent");
        }
        ViewGroup realParent = (ViewGroup) parent;
        int index = realParent.indexOfChild(smartViewStub);
        if (index < 0) {
            throw new IllegalStateException("Cannot find SmartFieldView on a layout");
        }

        // Removing the stub first leaves index pointing at its old slot, so new views take its
        // place. Example: a stub at index 2 of 5 children is replaced by three inner fields at 2,
        // 3 and 4, and the former children 3 and 4 shift to 5 and 6.
        realParent.removeView(smartViewStub);

        if (smartField instanceof SmartFieldsGroup && ((SmartFieldsGroup) smartField).isUnwrappingShortView()) {
            SmartFieldsGroup<?> fieldsGroup = (SmartFieldsGroup<?>) smartField;
            for (SmartField<?> innerField : fieldsGroup) {
                replaceSingleStubView(smartViewStub, innerField, context, listener, parent, realParent, index);
                // Advancing the index keeps the inner fields in the group's iteration order.
                index++;
            }
        }else{
            replaceSingleStubView(smartViewStub, smartField, context, listener, parent, realParent, index);
        }
    }

    private void replaceSingleStubView(View smartViewStub, SmartField<?> smartField, Context context, View.OnClickListener listener, ViewParent parent, ViewGroup realParent, int index) {
        View smartFieldView = smartField.createShortView(context, parent);
        View clickableView = smartField.getClickableView();
        if (clickableView != null) {
            clickableView.setOnClickListener(listener);
        }

        // The stub's layout params are reused only when it is a SmartFieldView with
        // isUseLayoutParams true. For an unwrapping group, every inner view receives the same
        // params object. Otherwise addView is called without params.
        ViewGroup.LayoutParams lparams = null;
        if (smartViewStub instanceof SmartFieldView) {
            SmartFieldView fieldView = (SmartFieldView) smartViewStub;
            if (fieldView.isUseLayoutParams()) {
                lparams = smartViewStub.getLayoutParams();
            }
        }

        if (lparams == null) {
            realParent.addView(smartFieldView, index);
        } else {
            realParent.addView(smartFieldView, index, lparams);
        }
    }

    @Override
    public SmartField createSmartField(String className) {
        return factory.createSmartField(className);
    }

    @Override
    public void registerSmartFieldClass(Class<? extends SmartField<?>> clazz) {
        factory.registerSmartFieldClass(clazz);
    }
}
