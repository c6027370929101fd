/*
 * Wraps one bank API answer as its JSON object, plus four request fields (what, argument,
 * association, additions) that callers set after parsing. The whole object can travel across a
 * Parcel, for example as an Intent extra. The result code and the error texts are read from the
 * JSON each time they are asked for and are not stored. Parcelling writes the JSON as its string
 * form and then the other fields in a fixed order, which the Parcel constructor reads back.
 */
package ru.tinkoff.telegram.mt.network.responses;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.telegram.mt.R;

/**
 * A parsed answer of the bank API together with what the request carried: its code, association,
 * additions and argument.
 */
public class BaseResult implements Parcelable {

    private JSONObject source;
    private int what;
    private int argument;
    private String association;
    private Bundle additions;

    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {
        @Override
        public BaseResult createFromParcel(Parcel in) {
            return new BaseResult(in);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };

    public BaseResult(JSONObject source) {
        this.source = source;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every field that follows.
     */
    protected BaseResult(Parcel in) {
        try {
            source = new JSONObject(in.readString());
        } catch (JSONException e) {
            // The string was produced by JSONObject.toString, so a parse failure means the parcel
            // is corrupt, and it is raised as an unchecked error.
            throw new IllegalStateException(e);
        }
        what = in.readInt();
        argument = in.readInt();
        association = in.readString();
        additions = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source.toString());
        dest.writeInt(what);
        dest.writeInt(argument);
        dest.writeString(association);
        dest.writeBundle(additions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public JSONObject getSource() {
        return source;
    }

    protected void setSource(JSONObject source) {
        this.source = source;
    }

    public ResultCode getResultCode() {
        // A missing or unrecognised resultCode maps to UNKNOWN through fromName.
        return ResultCode.fromName(source.optString("resultCode"));
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getArgument() {
        return argument;
    }

    public void setArgument(int argument) {
        this.argument = argument;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public Bundle getAdditions() {
        return additions;
    }

    public void setAdditions(Bundle additions) {
        this.additions = additions;
    }

    /**
     * The server's title, message and tracking id, with the app name and a generic message when
     * the server gave none.
     */
    public Error asError(Context context) {
        Error error = new Error();
        error.title = text("errorTitle");
        if (error.title == null) error.title = context.getString(R.string.mt_app_name);
        error.detail = text("errorMessage");
        if (error.detail == null) error.detail = context.getString(R.string.mt_unknown_error_msg);
        error.trackingId = text("trackingId");
        return error;
    }

    private String text(String key) {
        // optString returns an empty string for a missing key, so both an absent value and an
        // empty value come back as null. This is what lets asError fall back to its defaults.
        String value = source.optString(key);
        return value.isEmpty() ? null : value;
    }

    public static class Error {
        public String title;
        public String detail;
        public String trackingId;
    }
}
