/*
 * Forwards an error message and its throwable to android.util.Log.e.
 */
package ru.tinkoff.core.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
