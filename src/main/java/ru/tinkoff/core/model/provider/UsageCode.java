/*
 * Usage codes keyed by text values. fromValue matches case-insensitively, so "pay" gives PAY, and
 * returns UNKNOWN for null or unmatched input.
 */
package ru.tinkoff.core.model.provider;

public enum UsageCode {
    PAY("Pay"),
    TEMPLATE("Template"),
    COMMISSION("Commission"),
    SUBSCRIPTION("Subscription"),
    UNKNOWN("");

    private final String value;

    UsageCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static UsageCode fromValue(String val) {
        for (UsageCode usageCode : values()) {
            if (usageCode.getValue().equalsIgnoreCase(val)) {
                return usageCode;
            }
        }
        return UNKNOWN;
    }
}
