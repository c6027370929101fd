package ru.tinkoff.telegram.mt.utils;

import android.util.Patterns;

public class PhoneNumberValidator {
    private static final String RUSSIAN_PHONE_HEAD = "79";
    private static final int FULL_NUMBER_LENGTH = 12;

    public static boolean validatePhoneNumber(String phoneNumber) {
        boolean isNotEmpty = phoneNumber != null && phoneNumber.length() != 0;
        boolean matchesPhonePattern = isNotEmpty && Patterns.PHONE.matcher(phoneNumber).matches();
        // The check starts at offset 1, skipping a leading character such as '+'. "+79161234567"
        // passes, a shorter "+79123" does not. Null or empty input gives false.
        boolean isRussianNumber = matchesPhonePattern && phoneNumber.startsWith(RUSSIAN_PHONE_HEAD, 1)
                && phoneNumber.length() == FULL_NUMBER_LENGTH;
        return isRussianNumber;
    }

}
