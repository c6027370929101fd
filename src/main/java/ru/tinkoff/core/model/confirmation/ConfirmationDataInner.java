/*
 * Serializable wrapper around the code data read from the JSON key SMSBYID.
 */
package ru.tinkoff.core.model.confirmation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmationDataInner implements Serializable {

    @SerializedName("SMSBYID")
    private ConfirmationCodeData smsById;

    public ConfirmationCodeData getSmsById() {
        return smsById;
    }

}
