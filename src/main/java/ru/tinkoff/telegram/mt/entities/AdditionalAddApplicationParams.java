/*
 * Holds extra application sending parameters as a string map that can be parcelled, filled from a
 * JSON object. extract is the usual entry point: it reads that object from MtConfig and wraps it,
 * or returns null when the key is absent.
 */
package ru.tinkoff.telegram.mt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.json.JSONObject;

import ru.tinkoff.telegram.mt.android.ParcelableMapWrapper;
import ru.tinkoff.telegram.mt.network.responses.IJsonable;

public class AdditionalAddApplicationParams extends ParcelableMapWrapper implements IJsonable {

    protected AdditionalAddApplicationParams(Parcel in) {
        super(in);
    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor, which leaves reading the map to
     * ParcelableMapWrapper.
     */
    public static final Parcelable.Creator<AdditionalAddApplicationParams> CREATOR = new Parcelable.Creator<AdditionalAddApplicationParams>() {
        @Override
        public AdditionalAddApplicationParams createFromParcel(Parcel in) {
            return new AdditionalAddApplicationParams(in);
        }

        @Override
        public AdditionalAddApplicationParams[] newArray(int size) {
            return new AdditionalAddApplicationParams[size];
        }
    };

    public AdditionalAddApplicationParams(JSONObject jobj) {
        fillByJson(jobj);
    }

    @Override
    public void fillByJson(JSONObject jobj) {
        // Copies every top-level key; optString turns nested objects or numbers into their string
        // form, so the map holds only strings.
        for (Iterator<String> i = jobj.keys(); i.hasNext(); ) {
            String k = i.next();

            put(k, jobj.optString(k));
        }
    }

    @Override
    public JSONObject createJson() {
        return null;
    }

    public static AdditionalAddApplicationParams extract(MtConfig config) {
        JSONObject jparams = (JSONObject) config.get("mtNewProducts.Current.sendingParameters");

        if (jparams != null)
            return new AdditionalAddApplicationParams(jparams);
        else
            return null;
    }
}
