/*
 * Maps the confirmation method ids in the server's confirmations list to constants. fromId
 * compares ids exactly and is case-sensitive; any id with no match, including null, becomes
 * UNKNOWN.
 */
package ru.tinkoff.telegram.mt.network.responses;

public enum ConfirmationType {
    SMS("SMS"),
    SMSBYID("SMSBYID"),
    SMSBYREGISTRATIONID("SMSBYREGISTRATIONID"),
    THREE_DS("3DSecure"),
    UNKNOWN("");

    private final String id;

    ConfirmationType(String id) {
        this.id = id;
    }

    public static ConfirmationType fromId(String id) {
        for (ConfirmationType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
