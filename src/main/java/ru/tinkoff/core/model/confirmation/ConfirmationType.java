/*
 * Confirmation methods keyed by text ids. fromId compares ids case-insensitively and returns
 * UNKNOWN when nothing matches.
 */
package ru.tinkoff.core.model.confirmation;

public enum ConfirmationType {
    SMS("SMS"),
    SMS_BY_ID("SMSBYID"),
    /**
     * Подтверждение по регистрационной SMS.
     */
    SMS_BY_REGISTRATION_ID("SMSBYREGISTRATIONID"),
    THREE_D_SECURE("3DSecure"),
    LOOP("LOOP"),
    EMAIL("EMAIL"),
    ACTIVATE_LOYALTY_SVYAZNOY_CLUB("ActivateLoyaltySvyaznoyClub"),
    QUESTION("Question"),
    UNKNOWN("");

    private final String id;

    ConfirmationType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * For example, "smsbyid" returns SMS_BY_ID. A null id matches no constant because
     * equalsIgnoreCase is false for null, so it yields UNKNOWN.
     */
    public static ConfirmationType fromId(String id) {
        for (ConfirmationType type : values()) {
            if (type.getId().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
