package ru.tinkoff.core.util;

public final class CardNumberValidationUtils {

    public enum CardValidationState {
        VALID,
        TOO_SHORT,
        TOO_LONG,
        INVALID
    }

    private CardNumberValidationUtils() {
    }

    /**
     * Checks the digits of the text: Maestro (first digit 6) takes 12 to 19 digits, other cards 16;
     * the Luhn checksum must hold. A Maestro number failing it is TOO_SHORT while it may still grow.
     */
    public static CardValidationState validateDirtyCardNumber(String number) {
        final String digits = number == null ? "" : number.replaceAll("\\D", "");
        final boolean maestro = digits.startsWith("6");
        final int min = maestro ? 12 : 16;
        final int max = maestro ? 19 : 16;
        if (digits.length() < min) {
            return CardValidationState.TOO_SHORT;
        }
        if (digits.length() > max) {
            return CardValidationState.TOO_LONG;
        }
        if (luhnSum(digits) % 10 == 0) {
            return CardValidationState.VALID;
        }
        return digits.length() < max ? CardValidationState.TOO_SHORT : CardValidationState.INVALID;
    }

    private static int luhnSum(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum;
    }
}
