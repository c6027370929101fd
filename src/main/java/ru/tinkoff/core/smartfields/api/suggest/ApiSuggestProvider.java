/*
 * Base for suggest providers that call the server named by a SmartFieldsApiConfigurator. It reads
 * the configurator's base URL once, in the constructor, and gives each provider its own
 * OkHttpClient. Subclasses use both to build and send their requests.
 */
package ru.tinkoff.core.smartfields.api.suggest;

import android.net.Uri;

import okhttp3.OkHttpClient;

import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;

public abstract class ApiSuggestProvider extends SuggestProvider {

    public static final int REQUEST_DELAY = 800;

    private final SmartFieldsApiConfigurator apiConfigurator;
    private final Uri baseUri;
    private OkHttpClient client = new OkHttpClient();

    public ApiSuggestProvider(SmartFieldsApiConfigurator apiConfigurator) {
        this.apiConfigurator = apiConfigurator;
        this.baseUri = apiConfigurator.getApiBaseUrl();
    }

    /**
     * Replaces the base class delay with REQUEST_DELAY, so every subclass uses 800 unless it
     * overrides this method again.
     */
    @Override
    protected long getDelay() {
        return REQUEST_DELAY;
    }

    protected SmartFieldsApiConfigurator getApiConfigurator() {
        return apiConfigurator;
    }

    protected Uri getBaseUri() {
        return baseUri;
    }

    protected OkHttpClient getHttpClient() {
        return client;
    }

}
