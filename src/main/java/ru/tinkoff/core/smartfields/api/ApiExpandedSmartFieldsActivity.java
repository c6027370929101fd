/*
 * An activity base that supplies API-backed supplements and adds the API full-name field to the
 * form's factory; subclasses only provide the API configurator.
 */
package ru.tinkoff.core.smartfields.api;

import ru.tinkoff.core.smartfields.ExpandedSmartFieldsActivity;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.core.smartfields.api.fields.ApiFullNameSmartField;

public abstract class ApiExpandedSmartFieldsActivity extends ExpandedSmartFieldsActivity {

    public abstract SmartFieldsApiConfigurator createApiConfigurator();

    @Override
    public FieldSupplements createSupplements() {
        // A new configurator is requested each time supplements are created, and the activity
        // itself serves as the context.
        return new ApiFieldSupplements(this, createApiConfigurator());
    }

    @Override
    protected void onPrepareForm() {
        super.onPrepareForm();
        getForm().getSmartFieldFactory().registerSmartFieldClass(ApiFullNameSmartField.class);
    }
}
