/*
 * Wraps a string-to-string HashMap so it can travel through an Android Parcel. writeToParcel
 * writes the entry count and then alternating key and value strings. The Parcel constructor,
 * reached through CREATOR, reads the same layout back in the same order and calls put for each
 * pair.
 */
package ru.tinkoff.telegram.mt.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableMapWrapper implements Parcelable {

    private Map<String, String> source;

    public static final Parcelable.Creator<ParcelableMapWrapper> CREATOR = new Parcelable.Creator<ParcelableMapWrapper>() {
        @Override
        public ParcelableMapWrapper createFromParcel(Parcel in) {
            return new ParcelableMapWrapper(in);
        }

        @Override
        public ParcelableMapWrapper[] newArray(int size) {
            return new ParcelableMapWrapper[size];
        }
    };

    public ParcelableMapWrapper() {
        source = new HashMap<>();
    }

    protected ParcelableMapWrapper(Parcel in) {
        // Calls this() first so that source exists before put runs. A key read twice keeps the
        // later value.
        this();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            put(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        // Each key must be written before its value, which is the order the constructor's loop
        // reads them in.
        for (Map.Entry<String, String> entry : source.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public int size() {
        return source.size();
    }

    public void put(String key, String value) {
        source.put(key, value);
    }

    public Map<String, String> getSource() {
        return source;
    }
}
