/*
 * Supplies the current moment as a new Date on each call.
 */
package ru.tinkoff.core.util;

import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date now() {
        return new Date();
    }
}
