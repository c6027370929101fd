/*
 * Parses a raw response body as one JSON object and wraps it in a BaseResult without checking any
 * of its fields. A body that fails to parse is reported with the body text in the message and the
 * JSON error kept as the cause.
 */
package ru.tinkoff.telegram.mt.network.parse;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.telegram.mt.base.IConverter;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;

public class DefaultParsers {

    /**
     * A body that is not a JSON object throws IllegalArgumentException.
     */
    public static final IConverter<String, BaseResult> BASE_RESULT_PARSER = new IConverter<String, BaseResult>() {
        @Override
        public BaseResult convert(String body) {
            try {
                return new BaseResult(new JSONObject(body));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Not a bank API answer: " + body, e);
            }
        }
    };
}
