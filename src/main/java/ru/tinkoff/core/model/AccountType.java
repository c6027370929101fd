/*
 * Maps account kinds to their text codes. fromValue matches a code case-insensitively, so "wallet"
 * gives WALLET, and it falls back to UNKNOWN when the input is null or matches nothing.
 */
package ru.tinkoff.core.model;

public enum AccountType {
    WALLET("Wallet"),
    EXTERNAL("ExternalAccount"),
    DEBIT("Current"),
    MULTIDEPOSIT("MultiDeposit"),
    DEPOSIT("Deposit"),
    CREDIT("Credit"),
    SAVING("Saving"),
    CASHLOAN("CashLoan"),
    UNKNOWN("Unknown");

    private final String value;

    AccountType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AccountType fromValue(String val) {
        for (AccountType accountType : values()) {
            if (accountType.getValue().equalsIgnoreCase(val)) {
                return accountType;
            }
        }
        return UNKNOWN;
    }
}
