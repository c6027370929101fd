/*
 * Copies the gender of a chosen name suggestion to every PopularNamesSuggestProvider among the
 * given fields. Those providers then send that gender with their later name requests.
 */
package ru.tinkoff.core.smartfields.api.suggest;

import java.util.List;

import ru.tinkoff.core.smartfields.SmartField;

public class PopularNamesSuggestHelper {

    public static void syncSuggestedGenders(Object suggest, List<SmartField<?>> smartFields) {
        if (suggest != null && smartFields != null
                && suggest instanceof PopularNamesSuggestProvider.NameSuggest) {

            final PopularNamesSuggestProvider.NameSuggest suggestedName = (PopularNamesSuggestProvider.NameSuggest) suggest;
            final String gender = suggestedName.getGender();
            updateGender(gender, smartFields);
        }
    }

    /**
     * A null gender leaves every provider unchanged, so this path can set a gender but never clear
     * one. Fields without a suggest provider, or with another kind, are skipped.
     */
    public static void updateGender(String gender, List<SmartField<?>> smartFields) {
        if (gender != null && smartFields != null) {

            for (SmartField<?> field : smartFields) {
                if (field.getSuggestProvider() != null
                        &&  field.getSuggestProvider() instanceof PopularNamesSuggestProvider) {
                    ((PopularNamesSuggestProvider) field.getSuggestProvider()).setDesiredGender(gender);
                }
            }
        }
    }

}
