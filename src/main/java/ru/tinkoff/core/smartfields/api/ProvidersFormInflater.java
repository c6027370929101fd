/*
 * Turns a list of provider field descriptions into a Form and a column of short views inside a
 * ViewGroup. createProviderForm walks the list in order. For each entry, createByField picks the
 * field kind by id and then by provider type, fillField copies the hint, key, mask, validation,
 * the required and editable flags and the title, and updateValueFromString loads the default
 * value. With name composing on, all first, middle and last name entries are gathered at the first
 * of them into one composite field keyed fio_composite. The debug and composeNames switches take
 * effect on the next createProviderForm call.
 */
package ru.tinkoff.core.smartfields.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.tinkoff.core.model.operation.Option;
import ru.tinkoff.core.model.provider.Field;
import ru.tinkoff.core.model.provider.ProviderFieldType;
import ru.tinkoff.core.model.provider.UsageCode;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.Form;
import ru.tinkoff.core.smartfields.FormInflater;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.SmartFieldAttrs;
import ru.tinkoff.core.smartfields.api.fields.ApiFullNameSmartField;
import ru.tinkoff.core.smartfields.api.fields.BikSmartField;
import ru.tinkoff.core.smartfields.fields.CompositeSmartFieldGroup;
import ru.tinkoff.core.smartfields.fields.DateSmartField;
import ru.tinkoff.core.smartfields.fields.FullNameSmartField;
import ru.tinkoff.core.smartfields.fields.PhoneNumberField;
import ru.tinkoff.core.smartfields.fields.SimpleListSmartField;
import ru.tinkoff.core.smartfields.model.EditReport;

/**
 * Populates provider form embedding fields to {@link ViewGroup}
 */
public class ProvidersFormInflater extends FormInflater {

    /**
     * The action followed on value change by every field the provider marks as required for
     * commission usage.
     */
    public static final String COMMISSION = "ReportHelper:commission";

    public static final String PARAM_KEY_COMPOSITE_FIO = "fio_composite";

    /**
     * Decides per field whether it is required and editable; when no criteria object is passed,
     * every field is both.
     */
    public interface FieldPropertiesCriteria {

        boolean isFieldRequired(Field field);
        boolean isFieldEditable(Field field);

    }

    public ProvidersFormInflater(FieldSupplements supplements) {
        // Always uses ApiSmartFieldFactory, so the API full-name, BIK and composite classes are
        // registered.
        super(new ApiSmartFieldFactory(), supplements);
    }

    /**
     * When true, provider types with no mapping throw instead of falling back to a text field.
     */
    private boolean debug = false;
    private boolean composeNames = true;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setComposeNames(boolean composeNames) {
        this.composeNames = composeNames;
    }

    public Form createProviderForm(Context context, List<Field> providerFields, FieldPropertiesCriteria fieldPropertiesCriteria,
                                   Form.SmartFieldClickListener listener, ViewGroup viewGroup) {
        // Existing views are removed without requesting a layout pass before the new ones are
        // added.
        viewGroup.removeAllViewsInLayout();
        Form form = createForm(context);
        form.setListener(listener);

        // Stays null when composing is off; it is only touched in the composing branch.
        List<SmartField<?>> nameFields = null;
        if (composeNames) {
            nameFields = new ArrayList<>();
        }
        // Ensures name parts are gathered only once, at the first name entry.
        boolean namesProceeded = false;

        for (int i = 0; i < providerFields.size(); i++) {
            Field field = providerFields.get(i);
            // Each provider id must be non-null here, because isNameId calls matches on it.
            boolean isNameId = isNameId(field.getIbId());
            SmartField<?> smartField = null;
            // Example: for entries [amount, lastName, phone, firstName], at i=1 both name entries
            // become one composite in second place. At i=3 firstName fails both branches, so
            // smartField stays null and the entry is skipped.
            if (isNameId && composeNames && !namesProceeded) {
                // collect all name-related fields at once on first of them
                for (int j = i; j < providerFields.size(); j++) {
                    Field candidate = providerFields.get(j);
                    if(isNameId(candidate.getIbId())) {
                        SmartField<?> nameField = createByField(candidate);
                        fillField(nameField, candidate, fieldPropertiesCriteria, context);
                        // Defaults are applied to each part here because the later
                        // updateValueFromString skips composite groups.
                        nameField.updateValueFromString(candidate.getDefaultValue());
                        nameFields.add(nameField);
                    }
                }
                namesProceeded = true;
                // Sorting reads parameter keys, which fillField has just set to each entry's ibId.
                Collections.sort(nameFields, new NamePartComparator()); // last name first, middle name last
                smartField = getFactory().composeFields(nameFields);
                // Replaces whatever key composeFields assigned, so the composite is reported under
                // fio_composite.
                smartField.setParameterKey(PARAM_KEY_COMPOSITE_FIO);
            } else {
                if(!isNameId || !composeNames) {
                    smartField = createByField(field);
                    fillField(smartField, field, fieldPropertiesCriteria, context);
                }
            }

            if (smartField != null) {
                // The field joins the form before its view is built; a clickable view reports
                // clicks to the form.
                form.addField(smartField);
                View view = smartField.createShortView(context, viewGroup);
                View clickableView = smartField.getClickableView();
                if (clickableView != null) {
                    clickableView.setOnClickListener(form);
                }
                viewGroup.addView(view);
                if (!(smartField instanceof CompositeSmartFieldGroup)) {
                    // For a composite, field is only the first name entry, so loading its default
                    // here would be wrong.
                    updateValueFromString(smartField, field);
                }
            }
        }
        return form;
    }

    private void updateValueFromString(SmartField smartField, Field field) {
        String value = field.getDefaultValue();
        // For a phone field with a default, the digits of the mask are prefixed. Example: mask "+7
        // (###) ###-##-##" gives "7", and default "1234567890" becomes "71234567890". With no
        // mask, "7" is used.
        if (smartField instanceof PhoneNumberField && !TextUtils.isEmpty(value)) {
            String ifaceMask = field.getIfaceMask();
            if (ifaceMask == null) {
                ifaceMask = "7";
            }
            String simpleMask = ifaceMask.replaceAll("\\D+", "");
            smartField.updateValueFromString(simpleMask + value);
        } else {
            smartField.updateValueFromString(value);
        }
    }

    @NonNull
    private SmartField<?> createByField(Field providerField) {
        SmartField<?> smartField;
        String ibId = providerField.getIbId();
        // Fixed ids are checked first, then name ids, and only then the provider type.
        if (FIELD_ID_PHONE.equals(ibId)) {
            smartField = getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.PHONE_NUMBER);
            String rawMask = providerField.getIfaceMask();
            // The phone-by-mask formatter is chosen only when a mask exists; fillField later sets
            // the same raw mask again.
            if (rawMask != null) {
                smartField.getInfo().setFormatterName(FieldSupplements.FORMATTER_NAME_PHONE_BY_MASK);
                smartField.getInfo().setFormatterRawMask(rawMask);
            }

        } else if (FIELD_ID_FIO.equals(ibId)) {
            smartField = getFactory().createSmartField(ApiFullNameSmartField.class.getCanonicalName());
        } else if(FIELD_ID_BANK_BIK.equals(ibId)) {
            smartField = getFactory().createSmartField(BikSmartField.class.getCanonicalName());
        } else if(FIELD_ID_BANK_CARD.equals(ibId)) {
            smartField = getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.CARD_NUMBER);
        } else if(ibId != null && isNameId(ibId)) {
            smartField = createNameSmartField(ibId);
        } else {
            switch (providerField.getType()) {
                case TEXT:
                case DECIMAL:
                case INTEGER:
                    smartField = getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.TEXT);
                    break;
                case TIME:
                    DateSmartField datePickerField = (DateSmartField) getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.DATE);
                    // The provider's interface mask is used as the date format.
                    datePickerField.setDateFormat(providerField.getIfaceMask());
                    smartField = datePickerField;
                    break;
                case LIST:
                    SimpleListSmartField listField = (SimpleListSmartField) getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.SIMPLE_LIST);
                    ArrayList<SimpleListSmartField.Item> items = new ArrayList<>();
                    // Each option becomes a list item built from its name and its ibId.
                    for (Option option : providerField.getOptions()) {
                        items.add(new SimpleListSmartField.Item(option.getName(), option.getIbId()));
                    }
                    listField.setItems(items);
                    smartField = listField;
                    break;
                case BOOLEAN:
                    smartField = getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.BOOLEAN);
                    break;
                case TEXTCAP:
                    // TEXTCAP gets a name-style text field with no suggest provider, since the id
                    // passed is null.
                    smartField = createNameSmartField(null);
                    break;
                default:
                    if (debug) {
                        throw new UnsupportedOperationException("no implementation for Field with id: " + providerField.getIbId()
                                + " and type: " + providerField.getType() + " yet");
                    } else {
                        // Outside debug, unmapped types degrade to plain text.
                        smartField = getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.TEXT);
                    }
            }

        }
        return smartField;
    }

    private boolean isNameId(String id) {
        // This is a full-string match: only "firstName", "middleName" and "lastName" pass, so
        // "FirstName" or "lastName2" do not.
        return id.matches("^(first|middle|last)Name$");
    }

    @NonNull
    private SmartField<?> createNameSmartField(String providerFieldId) {
        SmartField<?> smartField = getFactory().createSmartFieldByType(SmartFieldAttrs.FieldType.TEXT);
        // Ids other than the three name ids, including null, get no suggest provider.
        smartField.getInfo().setInputType(FullNameSmartField.INPUT_TYPE_NAME);
        if(providerFieldId != null) {
            switch (providerFieldId){
                case FIELD_ID_FIRST_NAME:
                    smartField.getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_POPULAR_FIRST_NAMES);
                    break;
                case FIELD_ID_LAST_NAME:
                    smartField.getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_POPULAR_LAST_NAMES);
                    break;
                case FIELD_ID_MIDDLE_NAME:
                    smartField.getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_POPULAR_MIDDLE_NAMES);
                    break;
            }
        }
        return smartField;
    }

    protected boolean isFieldRequired(Field field, FieldPropertiesCriteria fieldPropertiesCriteria) {
        // A null criteria object makes the field required; isFieldEditable below treats null the
        // same way.
        return fieldPropertiesCriteria == null || fieldPropertiesCriteria.isFieldRequired(field);
    }
    protected boolean isFieldEditable(Field field, FieldPropertiesCriteria fieldPropertiesCriteria) {
        return fieldPropertiesCriteria == null || fieldPropertiesCriteria.isFieldEditable(field);
    }

    private static final String FIELD_ID_FIO = "fio";
    private static final String FIELD_ID_PHONE = "phone";
    private static final String FIELD_ID_BANK_BIK = "bankBik";
    private static final String FIELD_ID_BANK_CARD = "bankCard";
    private static final String FIELD_ID_FIRST_NAME = "firstName";
    private static final String FIELD_ID_MIDDLE_NAME = "middleName";
    private static final String FIELD_ID_LAST_NAME = "lastName";

    protected void fillField(SmartField smartField, Field providerField, FieldPropertiesCriteria fieldPropertiesCriteria, Context context) {
        // fillField runs after createByField, so the input type and raw mask set here replace
        // those chosen there, including INPUT_TYPE_NAME on name fields.
        smartField.setDescription(providerField.getHint());
        // The key is the provider ibId; NamePartComparator and the composing step depend on it.
        smartField.setParameterKey(providerField.getIbId());
        smartField.getInfo().setInputType(resolveInputType(providerField));
        smartField.getInfo().setFormatterRawMask(providerField.getIfaceMask());
        smartField.getInfo().setRequiredField(isFieldRequired(providerField, fieldPropertiesCriteria));
        smartField.setValidationRegex(providerField.getRegexp());
        smartField.setEditable(isFieldEditable(providerField, fieldPropertiesCriteria));
        if (providerField.isRequired(UsageCode.COMMISSION)) {
            smartField.followAction(EditReport.VALUE_CHANGED, COMMISSION);
        }
        String title;
        // Name parts get localized titles, and every other field uses the provider's name.
        switch (providerField.getIbId()) {
            case FIELD_ID_FIRST_NAME:
                title = context.getString(R.string.core_first_name);
                break;
            case FIELD_ID_LAST_NAME:
                title = context.getString(R.string.core_last_name);
                break;
            case FIELD_ID_MIDDLE_NAME:
                title = context.getString(R.string.core_middle_name);
                break;
            default:
                title = providerField.getName();
        }
        smartField.setTitle(title);
    }

    private int resolveInputType(Field providerField) {
        int inputType;
        // Phone, bank card, DECIMAL and INTEGER entries get the phone keypad. TIME gets a date
        // input, keyboardType "number" also gets the phone keypad, and everything else gets plain
        // text. For example, a TEXT entry with keyboardType "number" resolves to TYPE_CLASS_PHONE.
        if (FIELD_ID_PHONE.equals(providerField.getIbId()) || FIELD_ID_BANK_CARD.equals(providerField.getIbId())
                || providerField.getType() == ProviderFieldType.DECIMAL || providerField.getType() == ProviderFieldType.INTEGER) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else {
            if (providerField.getType() == ProviderFieldType.TIME) {
                inputType = InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_CLASS_DATETIME;
            } else {
                if ("number".equals(providerField.getKeyboardType())) {
                    inputType = InputType.TYPE_CLASS_PHONE;
                } else {
                    inputType = InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT;
                }
            }
        }
        return inputType;
    }

    /**
     * Orders name parts by parameter key: nulls go last, a lastName key sorts before anything, a
     * middleName key sorts after anything, and other pairs compare equal. Example: [firstName,
     * middleName, lastName] sorts to lastName, firstName, middleName.
     */
    private static class NamePartComparator implements Comparator<SmartField<?>> {

        @Override
        public int compare(SmartField<?> object1, SmartField<?> object2) {
            if(object1 == object2) {
                return 0;
            }
            if(object1 == null) {
                return 1;
            }
            if(object2 == null) {
                return -1;
            }
            String key1 = object1.getParameterKey();
            String key2 = object2.getParameterKey();

            // The lastName and middleName checks come first, so a pair of lastName and middleName
            // returns -1 in that order and 1 when swapped.
            if(FIELD_ID_LAST_NAME.equals(key1) || FIELD_ID_MIDDLE_NAME.equals(key2)) {
                return -1;
            }
            if(FIELD_ID_MIDDLE_NAME.equals(key1) || FIELD_ID_LAST_NAME.equals(key2)) {
                return 1;
            }
            return 0;
        }
    }

}
