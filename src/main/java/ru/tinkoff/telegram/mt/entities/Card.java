package ru.tinkoff.telegram.mt.entities;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.telegram.mt.network.responses.IJsonable;

/**
 * A card linked to the account: id, masked number (first six and last four digits), expiry
 * "MM/YY" and whether it is the primary card.
 */
public class Card implements IJsonable {

    private String id;
    private String pan;
    private String expiration;
    private boolean primary;

    public String getId() {
        return id;
    }

    public String getPan() {
        return pan;
    }

    public String getExpiration() {
        return expiration;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * A null object leaves the card empty.
     */
    @Override
    public void fillByJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        pan = json.optString("pan");
        expiration = json.optString("expiration");
        primary = json.optBoolean("primary");
    }

    @Override
    public JSONObject createJson() {
        try {
            return new JSONObject().put("id", id).put("pan", pan).put("expiration", expiration)
                    .put("primary", primary);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
