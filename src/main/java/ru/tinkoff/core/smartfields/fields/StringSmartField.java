/*
 * Free-text field that keeps its text in value and treats an empty string as no value. User edits
 * arrive through onValueEdited, which stores the text and, if there is a suggest provider, filters
 * it. onNewValue and picked suggestions also set the text view while it exists. Empty text is
 * valid only when the field is not required; otherwise the validation pattern, if any, must match
 * the whole text.
 */
package ru.tinkoff.core.smartfields.fields;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;

/**
 * Field for displaying free-entered text
 */

public class StringSmartField extends SmartField<String> {
    
    private String value;
    private TextView valueView;

    @Override
    protected int getValueMaxLines() {
        return 5;
    }

    @Override
    public String getValue() {
        // Empty text becomes null, so getParameterValue and getStringValue also return null for
        // "".
        return TextUtils.isEmpty(this.value) ? null : this.value;
    }

    @Override
    protected boolean hasEditField() {
        return true;
    }

    @Override
    public Object getParameterValue() {
        return getValue();
    }

    @Override
    protected View onCreateFullView(Context context, ViewParent container) {
        View result = super.onCreateFullView(context, container);
        valueView = (TextView) result.findViewById(R.id.value);
        return result;
    }

    @Override
    protected void onReleaseView() {
        super.onReleaseView();
        valueView = null;
    }

    @Override protected void onNewValue(String value) {
        this.value = value;
        if(valueView != null)
            valueView.setText(value);
    }

    @Override
    public void onSuggestPicked(Object value) {
        super.onSuggestPicked(value);
        if(value != null) {
            onNewValue(value.toString());
        }
    }

    @Override
    protected void onValueEdited(CharSequence newValue) {
        // The view already shows the edit, so only the stored text and the suggestion filter are
        // updated.
        this.value = newValue.toString();
        if(getSuggestProvider() != null)
            getSuggestProvider().filter(this.value, getUuid());
    }

    @Override
    public String getStringValue() {
        return getValue();
    }

    @Override
    public String stringToValueInstance(String value) {
        return value;
    }

    @Override
    protected String readValueFromParcel(Parcel parcel) {
        return parcel.readString();
    }

    @Override
    protected boolean onValidate() {
        if(TextUtils.isEmpty(value))
            // empty value is valid in case this is not required field
            return !getInfo().isRequiredField();
        else {
            return getValidationPattern() == null || getValidationPattern().matcher(value).matches();
        }
    }

    @Override
    protected void writeValueToParcel(Parcel dest) {
        // readValueFromParcel returns the single string written here.
        dest.writeString(value);
    }

    protected TextView getValueView() {
        return valueView;
    }
}
