/*
 * Holds integer constants for compound smart field attributes, and a FieldType enum whose byCode
 * maps integer codes to field types. The code order matches the declaration order of the enum
 * constants.
 */
package ru.tinkoff.core.smartfields;

/**
 * Containing different values for compound attributes of smart fields
 */
public class SmartFieldAttrs {
    public static final int SUGGEST_PROVIDER_CONTACTS = 0;

    public static final int FORMATTER_RUSSIAN_PHONE_NUMBER = 0;
    public static final int FORMATTER_PHONE_BY_MASK = 1;
    public static final int FORMATTER_DATE = 2;

    public enum FieldType {

        TEXT, DATE, SIMPLE_LIST, FULL_NAME, PHONE_NUMBER, BOOLEAN, CARD_NUMBER;

        /**
         * Codes 0 through 6 map to the constants in declaration order; for example, 4 gives
         * PHONE_NUMBER. Any other code, including negatives, matches no case and returns null, so
         * callers must check the result.
         */
        public static FieldType byCode(int code) {
            FieldType type = null;
            switch (code) {
                case 0:
                    type = FieldType.TEXT;
                    break;
                case 1:
                    type = FieldType.DATE;
                    break;
                case 2:
                    type = FieldType.SIMPLE_LIST;
                    break;
                case 3:
                    type = FieldType.FULL_NAME;
                    break;
                case 4:
                    type = FieldType.PHONE_NUMBER;
                    break;
                case 5:
                    type = FieldType.BOOLEAN;
                    break;
                case 6:
                    type = FieldType.CARD_NUMBER;
                    break;
            }
            return type;
        }

    }
}
