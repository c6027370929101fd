/*
 * Parses an add-application response from JSON into an id and an error list; it only reads JSON,
 * because createJson throws UnsupportedOperationException.
 */
package ru.tinkoff.telegram.mt.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.tinkoff.telegram.mt.network.responses.IJsonable;

public class AddApplicationResult implements IJsonable {
    private String id;
    private String[] errors;

    @Override
    public void fillByJson(JSONObject jobj) {
        id = jobj.optString("id");
        JSONArray jerrs = jobj.optJSONArray("errors");
        // A missing errors array gives an empty array rather than null, so callers can check its
        // length directly.
        if (jerrs != null) {
            int errsCount = jerrs.length();
            errors = new String[errsCount];
            for (int i = 0; i < errsCount; i++)
                errors[i] = jerrs.optString(i);
        } else
            errors = new String[] {};
    }

    public String getId() {
        return id;
    }

    public String[] getErrors() {
        return errors;
    }

    @Override
    public JSONObject createJson() {
        throw new UnsupportedOperationException();
    }
}
