package ru.tinkoff.core.smartfields.api.fields;

import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.api.suggest.PopularNamesSuggestHelper;
import ru.tinkoff.core.smartfields.fields.CompositeSmartFieldGroup;

/**
 * Custom composite SmartField group to make use of popular names functionality in API-related fields
 *
 */
public class ApiCompositeSmartFieldGroup extends CompositeSmartFieldGroup {

    /**
     * Called when suggest is user-picked in one of inner fields; syncs suggested genders
     * between the inner fields.
     *
     * @param sourceField field which suggest was picked
     * @param suggest     user-picked suggest in this field
     */
    @Override
    public void onFieldSuggestPicked(SmartField<?> sourceField, Object suggest) {
        // The superclass handles the pick first, so genders are synced after the suggest has
        // reached the source field.
        super.onFieldSuggestPicked(sourceField, suggest);
        PopularNamesSuggestHelper.syncSuggestedGenders(suggest, getInnerFields());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        // When the group stops, every inner field's gender is updated with null after the
        // superclass has stopped.
        PopularNamesSuggestHelper.updateGender(null, getInnerFields());
    }
}
