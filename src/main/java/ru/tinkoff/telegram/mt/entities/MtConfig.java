package ru.tinkoff.telegram.mt.entities;

import org.json.JSONObject;

import ru.tinkoff.telegram.mt.network.responses.IJsonable;

/**
 * The remote config. Keys are dotted paths through nested objects, e.g.
 * "mtNewProducts.Current.title".
 */
public class MtConfig implements IJsonable {

    private JSONObject root;

    public MtConfig(JSONObject root) {
        fillByJson(root);
    }

    /**
     * The raw value at the path (JSONObject, JSONArray, String, Number, Boolean), or null when
     * any segment is missing.
     */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == JSONObject.NULL ? null : node;
    }

    /**
     * The value at the path as text; throws IllegalArgumentException when it is missing.
     */
    public String getString(String path) {
        Object value = get(path);
        if (value == null) {
            throw new IllegalArgumentException("No config value at " + path);
        }
        return value.toString();
    }

    @Override
    public JSONObject createJson() {
        return root;
    }

    @Override
    public void fillByJson(JSONObject json) {
        root = json;
    }
}
