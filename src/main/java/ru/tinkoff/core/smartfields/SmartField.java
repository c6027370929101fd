/*
 * Defines the base of every form field. Subclasses supply value storage and conversion through the
 * abstract hooks, while this class handles settings, the short and full views, merging from an
 * edited copy, and parcelling. The field reaches its Form by walking up its parents. From the form
 * it takes the supplements that give its formatter and suggest provider, the expanded flag that
 * decides whether the short view is refreshed, and the EditReport that merges write into. A view
 * made by createShortView or createFullView is let go with releaseView. writeToParcel and
 * fillByParcel handle the same fields in the same order, with the subclass value last.
 */
package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import ru.tinkoff.core.formatting.MaskDescriptor;
import ru.tinkoff.core.smartfields.format.SmartFieldFormatter;
import ru.tinkoff.core.smartfields.model.EditReport;
import ru.tinkoff.core.smartfields.suggest.SuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;

/**
 * One form field. It holds a single current view: the short view on a form, or the full view in
 * the expanded editor. Subclasses store the value themselves (onNewValue / getValue).
 */
public abstract class SmartField<T> implements IParcelable, FormChild, SuggestProvider.SuggestAdapterCallback {

    /**
     * Settings that say how the field is edited: required flag, formatter, input type, suggests.
     */
    public static class Info {
        /**
         * Defaults to true; in the code shown it is only stored and parcelled.
         */
        private boolean requiredField = true;
        private String formatterName;
        private String formatterRawMask;
        /**
         * Applied to the edit view when the full view is created.
         */
        private int inputType = InputType.TYPE_CLASS_TEXT;
        private String suggestsProviderName;

        public boolean isRequiredField() {
            return requiredField;
        }

        public void setRequiredField(boolean requiredField) {
            this.requiredField = requiredField;
        }

        public String getFormatterName() {
            return formatterName;
        }

        public void setFormatterName(String formatterName) {
            this.formatterName = formatterName;
        }

        public String getFormatterRawMask() {
            return formatterRawMask;
        }

        public void setFormatterRawMask(String formatterRawMask) {
            this.formatterRawMask = formatterRawMask;
        }

        public int getInputType() {
            return inputType;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public String getSuggestsProviderName() {
            return suggestsProviderName;
        }

        public void setSuggestsProviderName(String suggestsProviderName) {
            this.suggestsProviderName = suggestsProviderName;
        }

        /**
         * Booleans go out as 1 or 0 ints; read must take the fields in exactly this order.
         */
        private void write(Parcel dest) {
            dest.writeInt(requiredField ? 1 : 0);
            dest.writeString(formatterName);
            dest.writeString(formatterRawMask);
            dest.writeInt(inputType);
            dest.writeString(suggestsProviderName);
        }

        private void read(Parcel in) {
            requiredField = in.readInt() == 1;
            formatterName = in.readString();
            formatterRawMask = in.readString();
            inputType = in.readInt();
            suggestsProviderName = in.readString();
        }
    }

    private final Info info = new Info();
    private final EditReport.ReportMap followedActions = new EditReport.ReportMap();
    /**
     * A fresh random id per instance, replaced in fillByParcel so a parcelled copy keeps the same
     * id. It is also the key under which the suggest provider holds this field's callback.
     */
    private String uuid = UUID.randomUUID().toString();
    private String title;
    private String description;
    private String parameterKey;
    /**
     * The source string is kept alongside the compiled pattern so it can be parcelled.
     */
    private String validationRegex;
    private Pattern validationPattern;
    private boolean editable = true;
    /**
     * Cleared by Form.cancelValueDeliver; Form.mergeWith skips a field whose copy has this false.
     */
    private boolean deliverValue = true;

    private FieldsParent parent;
    private View view;
    private int shortViewLayout;
    private SmartFieldFormatter formatter;
    private SuggestAdapter suggestAdapter;
    /**
     * Set only while a full view exists, and cleared again in onReleaseView.
     */
    private TextView editView;

    /**
     * Forwards every text change of the full view's edit to onValueEdited; onReleaseView detaches
     * it so a released view stops feeding this field.
     */
    private final TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onValueEdited(s.toString());
        }
    };

    protected SmartField() {
    }

    // ---- value API, implemented by every field

    public abstract T getValue();

    public abstract Object getParameterValue();

    public abstract String getStringValue();

    public abstract T stringToValueInstance(String value);

    protected abstract void onNewValue(T value);

    protected abstract void writeValueToParcel(Parcel dest);

    protected abstract T readValueFromParcel(Parcel in);

    protected abstract boolean onValidate();

    // ---- identity and settings

    public Info getInfo() {
        return info;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParameterKey() {
        return parameterKey;
    }

    public void setParameterKey(String parameterKey) {
        this.parameterKey = parameterKey;
    }

    public void setValidationRegex(String regex) {
        validationRegex = regex;
        // A null regex clears the pattern; a malformed one makes Pattern.compile throw
        // PatternSyntaxException.
        validationPattern = regex == null ? null : Pattern.compile(regex);
    }

    public Pattern getValidationPattern() {
        return validationPattern;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * When the value of this field changes on merge, {@code target} is counted for {@code action}
     * in the form's EditReport. Only EditReport.VALUE_CHANGED happens.
     */
    public void followAction(String action, String target) {
        // Targets for one action form a set, so registering the same target twice counts it once
        // here.
        followedActions.registerTarget(action, target);
    }

    public boolean shouldDeliverValue() {
        return deliverValue;
    }

    void setDeliverValue(boolean deliverValue) {
        this.deliverValue = deliverValue;
    }

    // ---- hierarchy and lifecycle

    @Override
    public FieldsParent getParent() {
        return parent;
    }

    public void setParent(FieldsParent parent) {
        this.parent = parent;
    }

    /**
     * The outermost form above this field (a form may sit in a FormCollapseWrapper), or null.
     */
    public Form getForm() {
        // Walks up through groups and forms, and keeps going past each Form to its own parent, so
        // the last Form met wins. A parent that is neither a Form nor a FormChild ends the walk.
        Form form = null;
        Object p = parent;
        while (p != null) {
            if (p instanceof Form) {
                form = (Form) p;
                p = form.getParent();
            } else {
                p = p instanceof FormChild ? ((FormChild) p).getParent() : null;
            }
        }
        return form;
    }

    /**
     * Called once the field sits in a form with a context, again whenever the form gets a new
     * context or supplements.
     */
    public void onAttachToForm(Context context) {
        // Retaken here because the form's supplements, and with them the formatter, may have
        // changed.
        onBeforeViewCreated();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onLoadAdditionalInfo() {
    }

    // ---- value update, merge, validation

    public void updateValue(T value) {
        updateValue(value, true);
    }

    /**
     * Stores the value; with updateShortView the short view (if shown) is refreshed, or made
     * anew when shouldRecreateShortView said so for the value before the change.
     */
    public void updateValue(T value, boolean updateShortView) {
        // Decided before onNewValue, since shouldRecreateShortView compares the incoming value
        // with getValue, which still returns the old one.
        boolean recreate = shouldRecreateShortView(value);
        onNewValue(value);
        // Skipped while the form is expanded or no short view exists; the value is still stored.
        if (updateShortView && isShortViewShown()) {
            if (recreate) {
                recreateShortView();
            }
            updateShortView(false);
        }
    }

    public void updateValueFromString(String value) {
        updateValue(stringToValueInstance(value));
    }

    public void updateValueFromString(String value, boolean updateShortView) {
        updateValue(stringToValueInstance(value), updateShortView);
    }

    /**
     * True when the value goes from empty to set or back, which changes the default layout.
     */
    protected boolean shouldRecreateShortView(T newValue) {
        // For example, null to a value gives true, while one value to another gives false.
        return (getValue() == null) != (newValue == null);
    }

    public boolean validate() {
        return onValidate();
    }

    /**
     * Takes the value of the same field edited elsewhere (the expanded editor's copy).
     */
    public void mergeWith(SmartField<T> field) {
        // Runs before updateValue so comparable(this) still sees the old value.
        reportChangesIfAny(field);
        updateValue(field.getValue());
        // updateValue already refreshed the view without validation; this second pass redisplays
        // with validation, so an invalid result shows in the invalid colour.
        updateShortView(true);
        onLoadAdditionalInfo();
    }

    protected void reportChangesIfAny(SmartField<T> field) {
        Set<String> targets = followedActions.get(EditReport.VALUE_CHANGED);
        Form form = getForm();
        // Values are compared as strings, so both null counts as unchanged. No report is made for
        // a field outside any form or with no followed VALUE_CHANGED targets.
        if (targets != null && form != null && !TextUtils.equals(comparable(this), comparable(field))) {
            for (String target : targets) {
                form.getEditReport().registerReportAction(EditReport.VALUE_CHANGED, target);
            }
        }
    }

    private static String comparable(SmartField<?> field) {
        // A group that splits its parameter values is compared by its string value; every other
        // field is compared by its parameter value.
        boolean split = field instanceof SmartFieldsGroup && ((SmartFieldsGroup<?>) field).isSplittingParameterValues();
        Object value = split ? field.getStringValue() : field.getParameterValue();
        return value == null ? null : value.toString();
    }

    // ---- views

    public View getView() {
        return view;
    }

    public View createShortView(Context context, ViewParent parent) {
        view = onCreateShortView(context, parent);
        onDisplayShortValue(false);
        return view;
    }

    protected View onCreateShortView(Context context, ViewParent parent) {
        // Remembered so updateShortView can tell when the value now needs the other layout.
        shortViewLayout = getShortViewLayoutResource();
        // The parent supplies layout params only, since attachToRoot is false; a parent that is
        // not a ViewGroup gives a null root.
        return LayoutInflater.from(context).inflate(shortViewLayout, parent instanceof ViewGroup ? (ViewGroup) parent : null, false);
    }

    protected int getShortViewLayoutResource() {
        return getValue() == null ? R.layout.core_smart_field_short_empty : R.layout.core_smart_field_short_filled;
    }

    /**
     * Shows title and value; with performValidation an invalid field shows its value (or, with
     * no value view, its title) in the invalid colour.
     */
    protected void onDisplayShortValue(boolean performValidation) {
        // Either view may be missing from a subclass layout, hence the null checks below.
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView valueView = (TextView) view.findViewById(R.id.value);
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        if (valueView != null) {
            valueView.setText(getStringValue());
            valueView.setMaxLines(getValueMaxLines());
        }
        // With no value view, the title carries the invalid colour instead.
        TextView marked = valueView != null ? valueView : titleView;
        if (marked != null) {
            // The view's own colours are saved once in a tag keyed by R.id.value. Without the null
            // check, a second call could save the invalid colour as the one to restore.
            if (marked.getTag(R.id.value) == null) {
                marked.setTag(R.id.value, marked.getTextColors());
            }
            boolean invalid = performValidation && !validate();
            // A valid field, or a call without validation, gets the saved colours back.
            marked.setTextColor(invalid ? ColorStateList.valueOf(getInvalidTitleColor()) : (ColorStateList) marked.getTag(R.id.value));
        }
    }

    public void updateShortView() {
        updateShortView(false);
    }

    /**
     * Refreshes the short view, making it anew if the value now needs another layout.
     */
    public void updateShortView(boolean performValidation) {
        if (isShortViewShown()) {
            // For example, a value cleared to null switches the layout from filled to empty, so
            // the view is rebuilt before display.
            if (shortViewLayout != getShortViewLayoutResource()) {
                recreateShortView();
            }
            onDisplayShortValue(performValidation);
        }
    }

    private boolean isShortViewShown() {
        // A field outside any form counts as shown whenever it has a view.
        return view != null && (getForm() == null || !getForm().isExpanded());
    }

    /**
     * Puts a new short view in the old one's place; the form listens to it if the old one had a
     * click listener.
     */
    private void recreateShortView() {
        View old = view;
        // Taken before view is replaced, because getClickableView reads the current view.
        View oldClickable = getClickableView();
        boolean listened = oldClickable != null && oldClickable.hasOnClickListeners();
        ViewParent viewParent = old.getParent();
        // The new view is built even when the old one has no ViewGroup parent, but then it is not
        // put in place.
        view = onCreateShortView(old.getContext(), viewParent);
        if (viewParent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) viewParent;
            // The new view takes the old one's index and layout params, so the row keeps its
            // position and size.
            int index = group.indexOfChild(old);
            group.removeViewAt(index);
            group.addView(view, index, old.getLayoutParams());
        }
        View clickable = getClickableView();
        if (listened && clickable != null) {
            clickable.setOnClickListener(getForm());
        }
    }

    public View getClickableView() {
        // Non-editable fields offer no clickable view, so recreateShortView wires no listener for
        // them.
        return isEditable() ? onGetClickableView() : null;
    }

    protected View onGetClickableView() {
        return view;
    }

    public View createFullView(Context context, ViewParent parent) {
        // Replaces any short view held: the field keeps one view at a time.
        view = onCreateFullView(context, parent);
        return view;
    }

    /**
     * Default full view: title, value edit with the formatter, description and the suggest list.
     */
    protected View onCreateFullView(Context context, ViewParent parent) {
        // The formatter is retaken before inflation so the one installed below is current.
        onBeforeViewCreated();
        View root = LayoutInflater.from(context).inflate(R.layout.core_smart_field_full, parent instanceof ViewGroup ? (ViewGroup) parent : null, false);
        ((TextView) root.findViewById(R.id.title)).setText(getTitle());
        TextView hint = (TextView) root.findViewById(R.id.hint);
        hint.setText(description);
        hint.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        editView = (TextView) root.findViewById(R.id.value);
        editView.setInputType(info.getInputType());
        // hasEditField is false by default, so a plain field shows a disabled edit.
        editView.setEnabled(hasEditField());
        if (formatter != null) {
            // Installed before the text is set. The watcher is added only after setText, so the
            // initial text does not reach onValueEdited.
            formatter.smartFieldInstall(editView);
        }
        editView.setText(getStringValue());
        ((EditText) editView).setSelection(editView.length());
        editView.addTextChangedListener(editWatcher);

        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.recycler);
        SuggestProvider provider = getSuggestProvider();
        if (provider != null) {
            suggestAdapter = provider.createAdapter(context, this);
            // Registered under the uuid; onReleaseView removes it under the same key.
            provider.registerCallback(uuid, this);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(suggestAdapter);
        } else {
            recycler.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Takes formatter anew from the form's supplements: they are shared by name, so fields that
     * change a formatter's mask must set it again before each use.
     */
    protected void onBeforeViewCreated() {
        FieldSupplements supplements = getSupplements();
        // With no form or no supplements the formatter becomes null.
        setFormatter(supplements == null ? null : supplements.getFormatter(info.getFormatterName()));
    }

    public void releaseView() {
        // Subclass cleanup runs while view is still set.
        onReleaseView();
        view = null;
    }

    protected void onReleaseView() {
        if (editView != null) {
            editView.removeTextChangedListener(editWatcher);
            if (formatter != null) {
                // Detaches the formatter from the edit it was installed on.
                formatter.removeFromTextView();
            }
            editView = null;
        }
        SuggestProvider provider = getSuggestProvider();
        // The callback is removed only when an adapter was made, which is the only case that
        // registered it.
        if (suggestAdapter != null && provider != null) {
            provider.removeCallback(uuid);
        }
        suggestAdapter = null;
    }

    protected boolean hasEditField() {
        return false;
    }

    protected int getValueMaxLines() {
        return 2;
    }

    protected int getInvalidTitleColor() {
        // Falls back to the form's context when no view is held.
        Context context = view != null ? view.getContext() : getForm().getContext();
        return ContextCompat.getColor(context, R.color.core_invalid_value_text_color);
    }

    // ---- formatter and suggests

    public SmartFieldFormatter getFormatter() {
        return formatter;
    }

    /**
     * The "phoneByMask" formatter has no mask of its own: it gets the field's raw mask here.
     */
    public void setFormatter(SmartFieldFormatter formatter) {
        this.formatter = formatter;
        // Applies only when the field has a raw mask and uses the phone-by-mask formatter; other
        // formatters keep their own mask.
        if (formatter != null && info.getFormatterRawMask() != null
                && FieldSupplements.FORMATTER_NAME_PHONE_BY_MASK.equals(info.getFormatterName())) {
            formatter.changeMask(MaskDescriptor.ofRawMask(info.getFormatterRawMask(), true));
        }
    }

    public SuggestProvider getSuggestProvider() {
        FieldSupplements supplements = getSupplements();
        // Null when there is no form or supplements, and then no suggest list is shown.
        return supplements == null ? null : supplements.getSuggestProvider(info.getSuggestsProviderName());
    }

    private FieldSupplements getSupplements() {
        Form form = getForm();
        return form == null ? null : form.getFieldSupplements();
    }

    @Override
    public SuggestAdapter getSuggestAdapter() {
        return suggestAdapter;
    }

    /**
     * Tells the parent; subclasses take the value themselves.
     */
    @Override
    public void onSuggestPicked(Object suggest) {
        // A field with no parent drops the pick here; subclasses may still take the value.
        if (parent != null) {
            parent.onFieldSuggestPicked(this, suggest);
        }
    }

    /**
     * Receives every text change of the full view's edit; empty by default.
     */
    protected void onValueEdited(CharSequence value) {
    }

    // ---- parcel

    @Override
    public void writeToParcel(Parcel dest) {
        // The subclass value goes last, after all common fields.
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(parameterKey);
        dest.writeString(validationRegex);
        dest.writeInt(editable ? 1 : 0);
        dest.writeInt(deliverValue ? 1 : 0);
        info.write(dest);
        followedActions.writeToParcel(dest);
        writeValueToParcel(dest);
    }

    @Override
    public void fillByParcel(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        description = in.readString();
        parameterKey = in.readString();
        // Goes through the setter so the pattern is compiled again from the restored regex.
        setValidationRegex(in.readString());
        editable = in.readInt() == 1;
        deliverValue = in.readInt() == 1;
        info.read(in);
        // Cleared first so the parcelled actions replace, rather than join, any already followed.
        followedActions.clear();
        followedActions.fillByParcel(in);
        // Calls onNewValue directly, not updateValue, so no view is refreshed while reading.
        onNewValue(readValueFromParcel(in));
    }
}
