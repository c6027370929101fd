/*
 * Serializable description of an operation awaiting confirmation, holding a ticket, the initial
 * operation, a list of confirmation types and detail objects for each type. Gson's @SerializedName
 * maps several fields to JSON keys that differ from the field names. getCodeLength takes a code
 * length from the first present of two code-data objects.
 */
package ru.tinkoff.core.model.confirmation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConfirmationData implements Serializable {

    private String operationTicket;

    private String initialOperation;

    private List<ConfirmationType> confirmations;

    /**
     * Read from the JSON key confirmationData. It has its own SMSBYID code data, which
     * getCodeLength does not consult.
     */
    @SerializedName("confirmationData")
    private ConfirmationDataInner confirmationDataInner;

    @SerializedName("3DSecure")
    private ThreeDSecure threeDSecure;

    /**
     * Keyed by the same id that ConfirmationType.SMS_BY_ID uses; getCodeLength checks this object
     * first.
     */
    @SerializedName("SMSBYID")
    private ConfirmationCodeData smsById;

    @SerializedName("ActivateLoyaltySvyaznoyClub")
    private ConfirmationCodeData activateLoyaltySvyaznoyClub;

    @SerializedName("Question")
    private ConfirmationQuestionData question;

    public String getOperationTicket() {
        return operationTicket;
    }

    public void setOperationTicket(String operationTicket) {
        this.operationTicket = operationTicket;
    }

    public String getInitialOperation() {
        return initialOperation;
    }

    public void setInitialOperation(String initialOperation) {
        this.initialOperation = initialOperation;
    }

    public List<ConfirmationType> getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(List<ConfirmationType> confirmations) {
        this.confirmations = confirmations;
    }

    public ThreeDSecure getThreeDSecure() {
        return threeDSecure;
    }

    public ConfirmationCodeData getSmsById() {
        return smsById;
    }

    public void setSmsById(ConfirmationCodeData smsById) {
        this.smsById = smsById;
    }

    public ConfirmationCodeData getActivateLoyaltySvyaznoyClub() {
        return activateLoyaltySvyaznoyClub;
    }

    public void setActivateLoyaltySvyaznoyClub(ConfirmationCodeData activateLoyaltySvyaznoyClub) {
        this.activateLoyaltySvyaznoyClub = activateLoyaltySvyaznoyClub;
    }

    public ConfirmationQuestionData getQuestion() {
        return question;
    }

    /**
     * Returns the SMS-by-id length whenever that object is present, even if the loyalty-activation
     * object is also present. Otherwise it returns the loyalty-activation length, or null when
     * both are absent. A present object with no length set yields 0, not null.
     */
    public Integer getCodeLength() {
        if (smsById != null) {
            return smsById.getCodeLength();
        } else {
            if (activateLoyaltySvyaznoyClub != null) {
                return activateLoyaltySvyaznoyClub.getCodeLength();
            } else {
                return null;
            }
        }
    }

    public ConfirmationDataInner getConfirmationDataInner() {
        return confirmationDataInner;
    }
}
