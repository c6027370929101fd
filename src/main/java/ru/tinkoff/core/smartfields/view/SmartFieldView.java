/*
 * Holds a smart field's configuration declared in layout XML: it reads the styled attributes once
 * at construction, checks that they form a valid combination and exposes the results through
 * getters. Only the constructors that receive an AttributeSet parse anything; the Context-only one
 * leaves every setting at its Java default. Formatter and suggest provider can each be given
 * either as an enum code or as a name, and both ways resolve to a single name string. Invalid
 * combinations fail construction with IllegalStateException.
 */
package ru.tinkoff.core.smartfields.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartFieldAttrs;

public class SmartFieldView extends View {

    /**
     * Default for integer attribute reads, meaning the attribute was not set.
     */
    public static final int NO_VALUE = -1;

    /**
     * Attribute code that marks the formatter mask as terminated.
     */
    private static final int MASK_TERMINATED = 1;

    private SmartFieldAttrs.FieldType fieldType;

    /**
     * Alternative to fieldType; at least one of the two must be present.
     */
    private String fieldClassString;

    private String formatterName;
    private String suggestProviderName;

    private String fieldParameterKey;

    private boolean useLayoutParams;

    private String description;
    private String title;

    private String formatterMask;
    /**
     * Boxed so it can hold three states: null when the attribute is absent, otherwise true or
     * false.
     */
    private Boolean formatterMaskTerminated;
    private String validationRegex;

    private String defaultValue;

    private boolean fieldRequired;
    private boolean fieldEditable;

    /**
     * Defaults to text with sentence capitalization when android:inputType is not set.
     */
    private int inputType;

    /**
     * Parses nothing, so every setting keeps its Java default. That includes fieldRequired and
     * fieldEditable being false, unlike the true defaults applied when attributes are read.
     */
    public SmartFieldView(Context context) {
        super(context);
    }

    public SmartFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmartFieldView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsArray = null;
            try {
                // The finally block recycles the array even when a check below throws.
                attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartFieldView, 0, 0);

                fieldType = SmartFieldAttrs.FieldType.byCode(
                        attrsArray.getInt(R.styleable.SmartFieldView_fieldType, NO_VALUE)
                );

                fieldClassString = attrsArray.getString(R.styleable.SmartFieldView_fieldClass);

                // Fails when byCode yields null for the given code and no class name is set.
                if (fieldType == null && fieldClassString == null) {
                    throw new IllegalStateException("Neither field type nor field class are specified");
                }

                fieldParameterKey = attrsArray.getString(R.styleable.SmartFieldView_fieldKey);

                validationRegex = attrsArray.getString(R.styleable.SmartFieldView_fieldValidationRegex);

                defaultValue = attrsArray.getString(R.styleable.SmartFieldView_fieldDefaultValue);

                // NO_VALUE leaves formatterMaskTerminated null. Only the value MASK_TERMINATED maps to
                // true; any other value maps to false.
                final int maskTermination = attrsArray.getInt(R.styleable.SmartFieldView_fieldFormatterMaskTerminated, NO_VALUE);
                if (maskTermination != NO_VALUE) {
                    formatterMaskTerminated = maskTermination == MASK_TERMINATED;
                }

                // The formatter name is resolved before checkFormatter runs, so a name obtained
                // from the enum code counts as present.
                formatterName = readFormatterName(attrsArray);
                formatterMask = attrsArray.getString(R.styleable.SmartFieldView_fieldFormatterMask);

                checkFormatter(formatterName, formatterMask);

                suggestProviderName = readSuggestProviderName(attrsArray);

                description = attrsArray.getString(R.styleable.SmartFieldView_fieldDescription);

                title = attrsArray.getString(R.styleable.SmartFieldView_fieldTitle);

                useLayoutParams = attrsArray.getBoolean(R.styleable.SmartFieldView_fieldUseLayoutParams, false);

                // Fields are required and editable unless the XML says otherwise.
                fieldRequired = attrsArray.getBoolean(R.styleable.SmartFieldView_fieldRequired, true);

                fieldEditable = attrsArray.getBoolean(R.styleable.SmartFieldView_fieldEditable, true);

                inputType = attrsArray.getInt(R.styleable.SmartFieldView_android_inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            } finally {
                if (attrsArray != null) {
                    attrsArray.recycle();
                }
            }
        }
    }

    /**
     * Example: fieldFormatter set to the date code with no name yields the date formatter name. A
     * code matching no case, or no code at all, yields null.
     */
    private String readFormatterName(TypedArray attrsArray) {
        final int formatterType = attrsArray.getInt(R.styleable.SmartFieldView_fieldFormatter, NO_VALUE);
        String formatterName = attrsArray.getString(R.styleable.SmartFieldView_fieldFormatterName);

        // Giving both a code and a name is rejected; an explicit name is used as it is.
        if (formatterName != null && formatterType != NO_VALUE) {
            throw new IllegalStateException("Both formatter type and formatter name are specified. Use only one of them at a time.");
        }

        if (formatterName == null) {
            switch (formatterType) {
                case SmartFieldAttrs.FORMATTER_RUSSIAN_PHONE_NUMBER:
                    formatterName = FieldSupplements.FORMATTER_NAME_PHONE_RUSSIAN;
                    break;
                case SmartFieldAttrs.FORMATTER_PHONE_BY_MASK:
                    formatterName = FieldSupplements.FORMATTER_NAME_PHONE_BY_MASK;
                    break;
                case SmartFieldAttrs.FORMATTER_DATE:
                    formatterName = FieldSupplements.FORMATTER_NAME_DATE;
                    break;
            }
        }

        return formatterName;
    }

    /**
     * Same scheme as readFormatterName, with one known code, the contacts provider; any other code
     * yields null.
     */
    private String readSuggestProviderName(TypedArray attrsArray) {
        final int providerType = attrsArray.getInt(R.styleable.SmartFieldView_fieldSuggestProvider, NO_VALUE);
        String providerName = attrsArray.getString(R.styleable.SmartFieldView_fieldSuggestProviderName);

        if (providerName != null && providerType != NO_VALUE) {
            throw new IllegalStateException("Both suggest provider type and suggest provider name are specified. Use only one of them at a time.");
        }

        if (providerName == null) {
            switch (providerType) {
                case SmartFieldAttrs.SUGGEST_PROVIDER_CONTACTS:
                    providerName = FieldSupplements.SUGGEST_PROVIDER_NAME_CONTACTS;
                    break;
            }
        }

        return providerName;
    }

    /**
     * TextUtils.isEmpty treats null and empty strings alike as absent. A mask is allowed only with
     * a formatter name, and the phone-by-mask formatter must have a mask; other formatters accept
     * a missing mask.
     */
    private void checkFormatter(String formatterName, String formatterMask) {
        final boolean hasFormatterName = !TextUtils.isEmpty(formatterName);
        final boolean hasFormatterMask = !TextUtils.isEmpty(formatterMask);
        if (hasFormatterName || hasFormatterMask) {
            if (!hasFormatterName) {
                throw new IllegalStateException("Smart field formatter mask if specified without a formatter name");
            }
            if (!hasFormatterMask && formatterName.equals(FieldSupplements.FORMATTER_NAME_PHONE_BY_MASK)) {
                throw new IllegalStateException(String.format("Smart field formatter %s requires a mask which is not specified", FieldSupplements.FORMATTER_NAME_PHONE_BY_MASK));
            }
        }
    }

    /**
     * Null when the field is described by fieldClassString instead.
     */
    public SmartFieldAttrs.FieldType getFieldType() {
        return fieldType;
    }

    public String getFieldClassString() {
        return fieldClassString;
    }

    public String getFormatterName() {
        return formatterName;
    }

    public String getSuggestProviderName() {
        return suggestProviderName;
    }

    public String getFieldParameterKey() {
        return fieldParameterKey;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isUseLayoutParams() {
        return useLayoutParams;
    }

    public String getFormatterMask() {
        return formatterMask;
    }

    /**
     * Null means the attribute was not set.
     */
    public Boolean getFormatterMaskTerminated() {
        return formatterMaskTerminated;
    }

    public String getValidationRegex() {
        return validationRegex;
    }

    public boolean isFieldRequired() {
        return fieldRequired;
    }

    public boolean isFieldEditable() {
        return fieldEditable;
    }

    public int getInputType() {
        return inputType;
    }
}
