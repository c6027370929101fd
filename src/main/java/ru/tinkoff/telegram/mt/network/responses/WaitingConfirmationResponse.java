package ru.tinkoff.telegram.mt.network.responses;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A WAITING_CONFIRMATION answer: how to confirm the operation and which request (what, additions)
 * it confirms. The confirm request carries getWhat() as its argument.
 */
public class WaitingConfirmationResponse extends BaseResult {

    private ConfirmationType confirmationType = ConfirmationType.UNKNOWN;
    private String operationTicket;
    private int codeLength;
    private JSONObject threeDs = new JSONObject();

    public static final Creator<WaitingConfirmationResponse> CREATOR = new Creator<WaitingConfirmationResponse>() {
        @Override
        public WaitingConfirmationResponse createFromParcel(Parcel in) {
            return new WaitingConfirmationResponse(in);
        }

        @Override
        public WaitingConfirmationResponse[] newArray(int size) {
            return new WaitingConfirmationResponse[size];
        }
    };

    public WaitingConfirmationResponse(int what, Bundle additions) {
        super(new JSONObject());
        setWhat(what);
        setAdditions(additions);
    }

    protected WaitingConfirmationResponse(Parcel in) {
        super(in);
        fillByJson(getSource());
    }

    /**
     * Reads the whole answer: operationTicket, confirmations (the first known type wins) and
     * confirmationData.
     */
    public void fillByJson(JSONObject json) {
        setSource(json);
        operationTicket = json.optString("operationTicket");
        JSONArray types = json.optJSONArray("confirmations");
        for (int i = 0; types != null && i < types.length() && confirmationType == ConfirmationType.UNKNOWN; i++) {
            confirmationType = ConfirmationType.fromId(types.optString(i));
        }
        JSONObject data = json.optJSONObject("confirmationData");
        if (data != null) {
            JSONObject sms = data.optJSONObject("SMSBYID");
            codeLength = sms == null ? 0 : sms.optInt("codeLength");
            if (data.optJSONObject("3DSecure") != null) threeDs = data.optJSONObject("3DSecure");
        }
    }

    public ConfirmationType getConfirmationType() {
        return confirmationType;
    }

    public String getOperationTicket() {
        return operationTicket;
    }

    /**
     * Digits in the SMS code, 0 when the server did not say.
     */
    public int getCodeLength() {
        return codeLength;
    }

    /**
     * The ACS page to open for 3-D Secure, with merchantData (MD) and requestSecretCode (PaReq).
     */
    public String getThreeDsUrl() {
        return threeDs.optString("url");
    }

    public String getMerchantData() {
        return threeDs.optString("merchantData");
    }

    public String getRequestSecretCode() {
        return threeDs.optString("requestSecretCode");
    }
}
