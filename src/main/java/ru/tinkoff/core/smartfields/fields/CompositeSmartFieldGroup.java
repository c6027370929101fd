/*
 * Groups child fields whose value is a list of strings, with one entry per child in child order.
 * Setting a value hands each entry to the matching child. Reading builds the list back from the
 * children, and a list whose size differs from the child count throws IllegalArgumentException.
 * The string form joins non-null child strings with single spaces, and parsing splits on
 * whitespace into at most as many parts as there are children. Parameter values always come from
 * the children. Children are parcelled with their class names so they can be recreated on restore.
 */
package ru.tinkoff.core.smartfields.fields;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.SmartFieldsGroup;

public class CompositeSmartFieldGroup extends SmartFieldsGroup<ArrayList<String>> {

    public CompositeSmartFieldGroup() {
        super(false);
        // Calls the base setter directly because the override below discards every change.
        super.setSplitParameterValues(true);
    }

	// parameter values are always split between children; changes are ignored
	@Override
	public void setSplitParameterValues(boolean splitParameterValues) {
	}

	@Override
	protected void onNewValue(ArrayList<String> newValue) {
		if (newValue == null) {
			for (SmartField<?> field : getInnerFields()) {
				// A null value clears every child.
				field.updateValue(null);
			}
		} else {
			checkNewValue(newValue);

			for (int i = 0; i < newValue.size(); i++) {
				final SmartField<?> field = getInnerFields().get(i);
				// Entry i goes to child i.
				field.updateValueFromString(newValue.get(i), false);
			}
		}
	}

	private void checkNewValue(ArrayList<String> newValue) {
		if (newValue != null && newValue.size() != getInnerFields().size()) {
			throw new IllegalArgumentException("Wrong values number. Should be exactly as child fields number");
		}
	}

	@Override
	public String getTitle() {
		final String result;
		// An explicit title wins; otherwise child titles are joined with single spaces, so
		// "Series" and "Number" give "Series Number".
		if (super.getTitle() != null) {
			result = super.getTitle();
		} else {
			final StringBuilder sb = new StringBuilder();
			for (SmartField<?> anInner : getInnerFields()) {
				sb.append(anInner.getTitle());
				sb.append(" ");
			}
			sb.setLength(sb.length() - 1);
			result = sb.toString();
		}
		return result;
	}

	@NonNull
	@Override
	public ArrayList<String> getValue() {
		final ArrayList<String> result = new ArrayList<>(getInnerFields().size());
		for (SmartField<?> anInner : getInnerFields()) {
			// A child that should not deliver its value contributes null, so positions still line
			// up with the children.
			result.add(anInner.shouldDeliverValue() ? anInner.getStringValue() : null);
		}
		return result;
	}

	@Override
	public Object getParameterValue() {
		throw new UnsupportedOperationException("This group doesn't have its own parameter value. Ask its children");
	}

	@Override
	public String getStringValue() {
		final StringBuilder sb = new StringBuilder();
		for (SmartField<?> anInner : getInnerFields()) {
			final String s = anInner.getStringValue();
			// Null child strings are skipped, the trailing space is trimmed, and with nothing to
			// append the result is an empty string.
			if (s != null) {
				sb.append(s);
				sb.append(" ");
			}
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public ArrayList<String> stringToValueInstance(String s) {
		final ArrayList<String> result;
		if (TextUtils.isEmpty(s)) {
			result = null;
		} else {
			result = new ArrayList<>();
			// The limit keeps the remainder in the last part, so "A B C" with two children gives
			// ["A", "B C"]; missing parts become null, so "A" gives ["A", null].
			final String[] parts = s.trim().split("\\s+", getInnerFields().size());
			for (int i = 0; i < getInnerFields().size(); i++) {
				if (i < parts.length) {
					result.add(parts[i]);
				} else {
					result.add(null);
				}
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
	protected boolean shouldRecreateShortView(ArrayList<String> newValue) {
		boolean result = true;
		// Even when the base check says no, the view is recreated if any child's string differs
		// from its new entry; a null new value keeps the view.
		if (!super.shouldRecreateShortView(newValue)) {
			checkNewValue(newValue);

			if (newValue != null) {
				final List<SmartField<?>> innerFields = getInnerFields();
				for (int i = 0; i < innerFields.size(); i++) {
					SmartField<?> ourField = innerFields.get(i);
					String newStringValue = newValue.get(i);

					if (!TextUtils.equals(ourField.getStringValue(), newStringValue)) {
						return result;
					}
				}
			}

			result = false;
		}
		return result;
	}

	@Override
	protected int getShortViewLayoutResource() {
		boolean notEmpty = false;
		// The filled layout is used once any entry is non-empty; if all entries are null or empty,
		// the empty layout is used.
		for (String s : getValue()) {
			if (!TextUtils.isEmpty(s)) {
				notEmpty = true;
				break;
			}
		}
		return notEmpty ? R.layout.core_smart_field_short_filled : R.layout.core_smart_field_short_empty;
	}


	@Override
	protected void onWriteChildrenToParcel(Parcel dest) {
		// Writes the count, then each child's canonical class name and state;
		// onReadChildrenFromParcel reads them in this order and adds the recreated fields.
		dest.writeInt(getInnerFields().size());
		for (SmartField<?> field : getInnerFields()) {
			dest.writeString(field.getClass().getCanonicalName());
			field.writeToParcel(dest);
		}
	}

	@Override
	protected void onReadChildrenFromParcel(Parcel source) {
		int fieldsCount = source.readInt();
		for (int i = 0; i < fieldsCount; i++) {
			String fieldClassname = source.readString();
			SmartField<?> field = createSmartField(fieldClassname);
			field.fillByParcel(source);
            addField(field);
		}
	}


}
