package ru.tinkoff.core.util;

public final class PhoneNumberUtils {

    private PhoneNumberUtils() {
    }

    /**
     * True for text made of digits and phone punctuation with at least one digit, whole or partial,
     * e.g. "916" or "+7 (916) 12".
     */
    public static boolean isPhoneNumber(CharSequence s) {
        return s != null && s.toString().matches("[\\d+()\\-\\s]*\\d[\\d+()\\-\\s]*");
    }

    /**
     * True if the number, stripped of its formatting, is "+7", "7" or "8" and ten digits.
     */
    public static boolean isRussianPhoneNumber(String s) {
        return isPhoneNumber(s) && normalizePhoneNumber(s).matches("(\\+7|7)\\d{10}");
    }

    /**
     * Keeps the digits and a leading '+'; without '+', a Russian "8" and ten digits becomes "+7" and ten digits.
     */
    public static String normalizePhoneNumber(String s) {
        if (s == null) {
            return null;
        }
        final String digits = s.replaceAll("\\D", "");
        if (s.trim().startsWith("+")) {
            return "+" + digits;
        }
        return digits.length() == 11 && digits.charAt(0) == '8' ? "+7" + digits.substring(1) : digits;
    }
}
