/*
 * Two-way JSON mapping contract: build a JSONObject, or fill the object from one.
 */
package ru.tinkoff.telegram.mt.network.responses;

import org.json.JSONObject;

public interface IJsonable
{
    public JSONObject createJson();
    public void fillByJson(final JSONObject json);
}
