/*
 * Smart field holding a yes/no value in boolValue, shown as a checkbox in the short view and as a
 * pair of yes/no buttons in the full view. Both views write straight into boolValue when the user
 * acts, while onNewValue sets it from outside. The parcel methods save and restore it as a
 * Serializable, so null is kept distinct from false. Validation fails only when a required field
 * has no value, or when a configured correctValue differs from the value.
 */
package ru.tinkoff.core.smartfields.fields;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;

public class BooleanSmartField extends SmartField<Boolean> {
    private CheckBox checkbox;
    private TextView buttonYes;
    private TextView buttonNo;

    private Boolean boolValue;
    /**
     * When null, any non-null answer passes validation; when set to true, only true passes.
     */
    private Boolean correctValue;

    public Boolean getCorrectValue() {
        return correctValue;
    }

    public void setCorrectValue(final Boolean correctValue) {
        this.correctValue = correctValue;
    }

    /**
     * Never asks for a new short view on a value change; onDisplayShortValue updates the existing
     * checkbox instead.
     */
    @Override
    protected boolean shouldRecreateShortView(final Boolean newValue) {
        return false;
    }

    @Override
    @LayoutRes
    protected int getShortViewLayoutResource() {
        return R.layout.core_smart_field_short_boolean;
    }

    @Override
    protected View onCreateShortView(Context context, ViewParent parent) {
        final View view = super.onCreateShortView(context, parent);

        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        // The listener holds the field only weakly, so the checkbox does not keep this field
        // reachable.
        checkbox.setOnCheckedChangeListener(new OnCheckedListener(this));

        return view;
    }

    @Override
    protected void onDisplayShortValue(boolean performValidation) {
        super.onDisplayShortValue(performValidation);

        // Looks the checkbox up again from the current view rather than trusting the cached
        // reference.
        checkbox = (CheckBox) getView().findViewById(R.id.checkbox);
        // A null value leaves the checkbox as it is, since a checkbox has no unset state.
        if (boolValue != null) {
            checkbox.setChecked(boolValue);
        }
        checkbox.setOnCheckedChangeListener(new OnCheckedListener(this));
    }

    @Override
    protected View onCreateFullView(Context context, ViewParent parent) {
        // The full view is built here without calling super.onCreateFullView, so this hook is
        // invoked directly before inflating.
        onBeforeViewCreated();

        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.core_smart_field_full_boolean, (ViewGroup) parent, false);

        final TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(getTitle());
        // Lets a long title scroll inside its TextView.
        titleView.setMovementMethod(ScrollingMovementMethod.getInstance());

        final ClickListener listener = new ClickListener();

        buttonNo = (TextView) rootView.findViewById(R.id.button_negative);
        buttonNo.setOnClickListener(listener);

        buttonYes = (TextView) rootView.findViewById(R.id.button_positive);
        buttonYes.setOnClickListener(listener);

        // With a null value, neither button is shown selected.
        if (boolValue != null) {
            buttonYes.setSelected(boolValue);
            buttonNo.setSelected(!boolValue);
        }

        return rootView;
    }

    @Override
    protected void onReleaseView() {
        super.onReleaseView();

        if (buttonYes != null) {
            buttonYes.setOnClickListener(null);
            buttonYes = null;
        }

        if (buttonNo != null) {
            buttonNo.setOnClickListener(null);
            buttonNo = null;
        }
    }

    @Nullable
    @Override
    public Boolean getValue() {
        return boolValue;
    }

    @Override
    protected void onNewValue(final Boolean value) {
        this.boolValue = value;
    }

    @Override
    public Object getParameterValue() {
        return getValue();
    }

    @Override
    public String getStringValue() {
        // Gives "true" or "false", which stringToValueInstance parses back; null stays null.
        return boolValue == null ? null : boolValue.toString();
    }

    /**
     * Case-insensitive: "TRUE" gives true, while "yes" or null gives null.
     */
    @Override
    public Boolean stringToValueInstance(String string) {
        final Boolean value;
        if ("true".equalsIgnoreCase(string)) {
            value = true;
        } else if ("false".equalsIgnoreCase(string)) {
            value = false;
        } else {
            value = null;
        }
        return value;
    }

    @Override
    protected void writeValueToParcel(Parcel parcel) {
        parcel.writeSerializable(boolValue);
    }

    @Override
    protected Boolean readValueFromParcel(Parcel parcel) {
        return (Boolean) parcel.readSerializable();
    }

    /**
     * Examples: null on an optional field is valid; true with correctValue false is invalid; false
     * with correctValue null is valid.
     */
    @Override
    protected boolean onValidate() {
        boolean isValid = true;
        if(boolValue == null) {
            if (getInfo().isRequiredField()) {
                isValid = false;
            }
        } else if (correctValue != null) {
            isValid = correctValue.equals(boolValue);
        }
        return isValid;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Compares by identity, so any click not on buttonYes counts as "no".
            boolValue = (v == buttonYes);
            buttonYes.setSelected(boolValue);
            buttonNo.setSelected(!boolValue);
        }
    }

    /**
     * Static and weakly referencing the field, so a change that arrives after the field is
     * collected is simply ignored.
     */
    private static class OnCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private final WeakReference<BooleanSmartField> weakSmartField;

        private OnCheckedListener(final BooleanSmartField smartField) {
            weakSmartField = new WeakReference<>(smartField);
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            BooleanSmartField smartField = weakSmartField.get();
            if(smartField != null) {
                smartField.boolValue = isChecked;
            }
        }
    }
}
