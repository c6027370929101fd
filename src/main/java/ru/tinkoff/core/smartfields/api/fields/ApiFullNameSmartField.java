package ru.tinkoff.core.smartfields.api.fields;

import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.api.ApiFieldSupplements;
import ru.tinkoff.core.smartfields.api.suggest.PopularNamesSuggestHelper;
import ru.tinkoff.core.smartfields.fields.FullNameSmartField;

/**
 * Full name SmartField which uses API providers for autocomplete suggests.
 *
 * Inner fields use the suggest providers named "popularLastNames", "popularFirstNames"
 * and "popularMiddleNames".
 */
public class ApiFullNameSmartField extends FullNameSmartField {

    /**
     * Indexes passed to getField for the last, first and middle name inner fields.
     */
    private static final int FIELD_LAST_NAME = 0;
    private static final int FIELD_FIRST_NAME = 1;
    private static final int FIELD_MIDDLE_NAME = 2;

    /**
     * Sets popular names suggest providers for the inner fields.
     */
    public ApiFullNameSmartField() {
        // The provider names are set once, at construction, and must match the names the providers
        // are registered under.
        getField(FIELD_LAST_NAME).getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_POPULAR_LAST_NAMES);
        getField(FIELD_FIRST_NAME).getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_POPULAR_FIRST_NAMES);
        getField(FIELD_MIDDLE_NAME).getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_POPULAR_MIDDLE_NAMES);
    }

    /**
     * Called when suggest is user-picked in one of inner fields; syncs suggested genders
     * between the inner fields.
     *
     * @param sourceField field which suggest was picked
     * @param suggest     user-picked suggest in this field
     */
    @Override
    public void onFieldSuggestPicked(SmartField<?> sourceField, Object suggest) {
        // The superclass handles the pick first, then genders are synced across the inner fields.
        super.onFieldSuggestPicked(sourceField, suggest);
        PopularNamesSuggestHelper.syncSuggestedGenders(suggest, getInnerFields());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        // When the field stops, the inner fields' gender is updated with null after the superclass
        // has stopped.
        super.onStop();
        PopularNamesSuggestHelper.updateGender(null, getInnerFields());
    }
}
