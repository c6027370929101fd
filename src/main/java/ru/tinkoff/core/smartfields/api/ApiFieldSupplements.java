/*
 * Extends the base supplements with four suggest providers built on the API configurator. They are
 * registered under the public name constants below, so fields can select a provider by name;
 * ProvidersFormInflater does this for name parts.
 */
package ru.tinkoff.core.smartfields.api;

import android.content.Context;

import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.core.smartfields.api.suggest.BankInfoSuggestProvider;
import ru.tinkoff.core.smartfields.api.suggest.PopularNamesSuggestProvider;

public class ApiFieldSupplements extends FieldSupplements {

    private final SmartFieldsApiConfigurator apiConfigurator;

    public ApiFieldSupplements(Context context, SmartFieldsApiConfigurator apiConfigurator) {
        super(context);
        // The configurator must be stored before registerSupplements runs, because every provider
        // is built with it.
        this.apiConfigurator = apiConfigurator;
        registerSupplements(context);
    }

    /**
     * Three instances of the popular-names provider differ only in name part: last, middle or
     * first. The fourth provider serves banks.
     */
    public void registerSupplements(Context context) {
        registerSuggestProvider(SUGGEST_PROVIDER_POPULAR_LAST_NAMES, new PopularNamesSuggestProvider(PopularNamesSuggestProvider.NamePart.LAST, apiConfigurator));
        registerSuggestProvider(SUGGEST_PROVIDER_POPULAR_MIDDLE_NAMES, new PopularNamesSuggestProvider(PopularNamesSuggestProvider.NamePart.MIDDLE, apiConfigurator));
        registerSuggestProvider(SUGGEST_PROVIDER_POPULAR_FIRST_NAMES, new PopularNamesSuggestProvider(PopularNamesSuggestProvider.NamePart.FIRST, apiConfigurator));
        registerSuggestProvider(SUGGEST_PROVIDER_BANKS, new BankInfoSuggestProvider(apiConfigurator));
    }

    /**
     * These keys are passed to registerSuggestProvider and to SmartField info through
     * setSuggestsProviderName.
     */
    public static final String SUGGEST_PROVIDER_POPULAR_LAST_NAMES = "popularLastNames";
    public static final String SUGGEST_PROVIDER_POPULAR_MIDDLE_NAMES = "popularMiddleNames";
    public static final String SUGGEST_PROVIDER_POPULAR_FIRST_NAMES = "popularFirstNames";
    public static final String SUGGEST_PROVIDER_BANKS = "banks";

    public SmartFieldsApiConfigurator getApiConfigurator() {
        return apiConfigurator;
    }
}
