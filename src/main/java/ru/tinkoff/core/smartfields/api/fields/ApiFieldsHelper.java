/*
 * Looks up the SmartFieldsApiConfigurator of a form's supplements and fails fast with
 * IllegalStateException if the form, its supplements or the configurator is null, or if the
 * supplements are not ApiFieldSupplements, so callers such as the BIK field get a non-null
 * configurator.
 */
package ru.tinkoff.core.smartfields.api.fields;

import android.support.annotation.NonNull;

import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.Form;
import ru.tinkoff.core.smartfields.api.ApiFieldSupplements;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;

public class ApiFieldsHelper {

    @NonNull
    public static SmartFieldsApiConfigurator getApiConfigurator(Form form) {

        if(form == null) {
            throw new IllegalStateException("Form cannot be null");
        }

        FieldSupplements supplements = form.getFieldSupplements();

        if (supplements == null) {
            throw new IllegalStateException("The form has no supplements");
        }

        // This check must come before the cast below; without it, supplements of another type
        // would throw ClassCastException instead of this message.
        if (!(supplements instanceof ApiFieldSupplements)) {
            throw new IllegalStateException("Wrong field supplements. Should be an instance of ApiFieldSupplements");
        }

        SmartFieldsApiConfigurator config = ((ApiFieldSupplements)supplements).getApiConfigurator();

        if(config == null) {
            throw new IllegalStateException("Form has no API configurator!");
        }

        return config;
    }
}
