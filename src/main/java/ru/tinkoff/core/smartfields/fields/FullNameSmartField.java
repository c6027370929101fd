/*
 * Groups three text fields for last, first and middle name, in that child order, and presents them
 * as one FullName value. Setting a value writes each part into its child. Reading builds a
 * FullName back and gives null when every part is null. Text is parsed as last, first and middle
 * name separated by whitespace. The children are created in the constructor, so parcelling carries
 * only their state, in child order.
 */
package ru.tinkoff.core.smartfields.fields;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;

import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.SmartFieldsGroup;
import ru.tinkoff.core.smartfields.model.FullName;

public class FullNameSmartField extends SmartFieldsGroup<FullName> {

	protected static final int NAME_PART_LAST_INDEX = 0;
	protected static final int NAME_PART_FIRST_INDEX = 1;
	protected static final int NAME_PART_MIDDLE_INDEX = 2;

	/**
	 * A text keyboard that capitalises each word.
	 */
	public static final int INPUT_TYPE_NAME = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;

	public FullNameSmartField() {
		super(false);
		// Exactly three children, matching the index constants.
		for (int i = 0; i < 3; i++) {
			final StringSmartField field = new StringSmartField();
			field.getInfo().setInputType(INPUT_TYPE_NAME);
			addField(field);
		}
	}

	@Override
	public void onAttachToForm(Context context) {
		super.onAttachToForm(context);
		// Titles come from resources, so they are set on attach, when a context is available.
		getField(NAME_PART_LAST_INDEX).setTitle(context.getString(R.string.core_last_name_title));
		getField(NAME_PART_FIRST_INDEX).setTitle(context.getString(R.string.core_first_name_title));
		getField(NAME_PART_MIDDLE_INDEX).setTitle(context.getString(R.string.core_middle_name_title));
	}

	@Override
	public FullName getValue() {
		final FullName result = getFullName();
		// Only an all-null FullName counts as no value; a last name alone still yields a FullName.
		return result.fieldsAreNull() ? null : result;
	}

	@Override
	public Object getParameterValue() {
		final FullName value = getValue();
		return value == null ? null : value.toString();
	}

	@NonNull
	private FullName getFullName() {
		// FullName's constructor takes first, middle and last name, which differs from the child
		// order.
		return new FullName((String) getField(NAME_PART_FIRST_INDEX).getValue(), (String) getField(NAME_PART_MIDDLE_INDEX).getValue(),
				(String) getField(NAME_PART_LAST_INDEX).getValue());
	}


	@Override
	protected void onNewValue(FullName newValue) {
		// A null value clears every child.
		if (newValue == null) {
			for (SmartField<?> field : this) {
				field.updateValue(null, false);
			}
		} else {
			((StringSmartField) getField(NAME_PART_FIRST_INDEX)).updateValue(newValue.firstName, false);
			((StringSmartField) getField(NAME_PART_MIDDLE_INDEX)).updateValue(newValue.middleName, false);
			((StringSmartField) getField(NAME_PART_LAST_INDEX)).updateValue(newValue.lastName, false);
		}
	}

	@Override
	public String getStringValue() {
		FullName value = getValue();
		return value == null ? null : value.toString();
	}

	@Override
	public FullName stringToValueInstance(String s) {
		final FullName result;
		if (TextUtils.isEmpty(s)) {
			result = null;
		} else {
			result = new FullName();
			// order: last name, first name, middle name
			final String[] parts = s.trim().split("\\s+", 3);
			if (parts.length > 0) {
				result.lastName = parts[0];
			}
			if (parts.length > 1) {
				result.firstName = parts[1];
			}
			if (parts.length > 2) {
				result.middleName = parts[2];
			}
		}
		return result;
	}


	@Override
	protected boolean onValidate() {
		boolean valid = true;
		// Stops at the first child that fails.
		for (SmartField<?> field : this) {
			if (!field.validate()) {
				valid = false;
				break;
			}
		}
		return valid;
	}

	@Override
	protected void onWriteChildrenToParcel(Parcel dest) {
		for (SmartField<?> field : getInnerFields()) {
			field.writeToParcel(dest);
		}
	}

	@Override
	protected void onReadChildrenFromParcel(Parcel source) {
		// Reads into the existing children, so the count and order must match what
		// onWriteChildrenToParcel wrote.
		for (SmartField<?> field : getInnerFields()) {
			field.fillByParcel(source);
		}
	}

}
