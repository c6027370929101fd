// Stand-in for Google Analytics' com.google.android.gms.analytics.StandardExceptionParser: describes an exception.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * "Name (@Class:method:line) {thread}" of the root cause's top frame.
     */
    public String getDescription(String threadName, Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        StackTraceElement[] trace = t.getStackTrace();
        String where = trace.length == 0 ? "" : String.format(" (@%s:%s:%d)",
                trace[0].getClassName(), trace[0].getMethodName(), trace[0].getLineNumber());
        return t.getClass().getSimpleName() + where + " {" + threadName + "}";
    }
}
