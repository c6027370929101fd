/*
 * Suggests popular first, middle or last names from the server's get_popular_names endpoint.
 * performQuery sends the typed text with the name part's type string and, when set, the desired
 * gender. It parses the reply's "payload" array straight into NameSuggest objects for a
 * StringSuggestAdapter. The gender is mutable state that PopularNamesSuggestHelper sets across
 * fields, and it only affects queries made after it changes.
 */
package ru.tinkoff.core.smartfields.api.suggest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import ru.tinkoff.core.log.Logger;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.core.smartfields.suggest.StringSuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;

public class PopularNamesSuggestProvider extends ApiSuggestProvider {

    private static final String TAG = PopularNamesSuggestProvider.class.getSimpleName();

    public static final String REQUEST_POPULAR_NAMES = "get_popular_names";

    public static final String PARAM_NAME_TYPE = "type";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_NAME = "name";

    /**
     * Has no setter; Gson fills gender by reflection from a "gender" field in each payload item.
     */
    public static class NameSuggest extends StringSuggestAdapter.StringSuggest {
        private String gender;

        public String getGender() {
            return gender;
        }
    }

    /**
     * Each constant's type string is the value sent as the "type" parameter; for example, MIDDLE
     * sends type=patronymic.
     */
    public enum NamePart {
        FIRST("name"),
        MIDDLE("patronymic"),
        LAST("surname");

        private final String type;

        NamePart(String type) {
            this.type = type;
        }
    }

    private NamePart desiredNamePart = NamePart.LAST;
    /**
     * Null or empty means no gender parameter is sent.
     */
    private String desiredGender;

    private Gson gson = new Gson();

    public PopularNamesSuggestProvider(NamePart desiredNamePart, SmartFieldsApiConfigurator apiConfigurator) {
        super(apiConfigurator);
        this.desiredNamePart = desiredNamePart;
    }

    @Override
    public SuggestAdapter createAdapter(Context context, SuggestAdapterCallback callback) {
        return new StringSuggestAdapter<>(callback);
    }

    @Override
    public SuggestsResults performQuery(Query q) {
        SuggestsResults result = new SuggestsResults();

        // A null or empty query returns an empty list without a network call.
        if (q != null && !TextUtils.isEmpty(q.query)) {
            // For the query "Ann" with FIRST, this gives .../get_popular_names?type=name&name=Ann,
            // followed by any configurator parameters and then gender.
            Uri.Builder requestUri = getBaseUri().buildUpon()
                    .appendPath(REQUEST_POPULAR_NAMES)
                    .appendQueryParameter(PARAM_NAME_TYPE, desiredNamePart.type)
                    .appendQueryParameter(PARAM_NAME, q.query);
            Map<String, String> additionalParams = getApiConfigurator().getRequestParameters(REQUEST_POPULAR_NAMES);
            if (additionalParams != null) {
                for (String key : additionalParams.keySet()) {
                    requestUri.appendQueryParameter(key, additionalParams.get(key));
                }
            }
            if (!TextUtils.isEmpty(desiredGender)) {
                requestUri.appendQueryParameter(PARAM_GENDER, desiredGender);
            }

            Request request = new Request.Builder()
                    .url(requestUri.toString())
                    .build();

            try {
                Response response = getHttpClient().newCall(request).execute();
                JsonElement jel = gson.fromJson(response.body().string(), JsonObject.class);
                JsonElement jPayload = ((JsonObject)jel).get("payload");
                // There is no null check here, so a reply without "payload" leaves result.object
                // null rather than an empty list.
                result.object = gson.fromJson(jPayload,
                        new TypeToken<List<NameSuggest>>(){}.getType());
            } catch (final IOException | RuntimeException e) {
                Logger.e(TAG, "", e);
                result.object = new ArrayList<StringSuggestAdapter.StringSuggest>();
            }
        } else {
            result.object = new ArrayList<StringSuggestAdapter.StringSuggest>();
        }

        return result;
    }

    public NamePart getDesiredNamePart() {
        return desiredNamePart;
    }

    /**
     * Rejects null because performQuery reads the part's type string when it builds every request.
     */
    public void setDesiredNamePart(NamePart desiredNamePart) {
        if (desiredNamePart == null) {
            throw new IllegalArgumentException("Name part cannot be null");
        }
        this.desiredNamePart = desiredNamePart;
    }

    public String getDesiredGender() {
        return desiredGender;
    }

    public void setDesiredGender(String desiredGender) {
        this.desiredGender = desiredGender;
    }
}
