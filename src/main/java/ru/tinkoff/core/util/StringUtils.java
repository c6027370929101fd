package ru.tinkoff.core.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The longest common start of both strings, "" if there is none or one of them is null.
     */
    public static String findCommonPrefix(String a, String b) {
        if (a == null || b == null) {
            return "";
        }
        int length = 0;
        while (length < a.length() && length < b.length() && a.charAt(length) == b.charAt(length)) {
            length++;
        }
        return a.substring(0, length);
    }
}
