/*
 * Provider field kinds keyed by text values, which fromValue matches case-insensitively.
 */
package ru.tinkoff.core.model.provider;

public enum ProviderFieldType {
    TEXT("Text"),
    BOOLEAN("Boolean"),
    INTEGER("Integer"),
    DECIMAL("Decimal"),
    TIME("Time"),
    PHONE("Phone"),
    LIST("List"),
    BIK("bik"),
    TEXTCAP("TextCap");

    private final String value;

    ProviderFieldType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * There is no fallback constant: a null or unmatched value throws IllegalArgumentException.
     * "BIK" still matches BIK because case is ignored.
     */
    public static ProviderFieldType fromValue(String val) {
        for (ProviderFieldType fieldType : values()) {
            if (fieldType.getValue().equalsIgnoreCase(val)) {
                return fieldType;
            }
        }
        throw new IllegalArgumentException("Cannot parse ProviderFieldType from value = " + val);
    }

}
