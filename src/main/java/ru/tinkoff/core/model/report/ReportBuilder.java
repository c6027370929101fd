/*
 * Builds Report objects describing a failed request, each stamped with the OS version, the app
 * version and the current time. Both build overloads start from prepareReport and then set the
 * request point, the parameters and a message. The second overload joins several request points
 * and derives its message from a map of payloads through getResponseMessage.
 */
package ru.tinkoff.core.model.report;

import android.content.Context;
import android.os.Build;

import java.util.Collection;
import java.util.Map;

import ru.tinkoff.core.model.R;
import ru.tinkoff.core.model.payload.Payload;
import ru.tinkoff.core.model.payload.ResultCode;
import ru.tinkoff.core.util.DateUtils;

public class ReportBuilder {

    private final Context context;

    public ReportBuilder(Context context) {
        this.context = context;
    }

    public Report build(String requestPoint, String[] requestParams, String errorMessage) {
        final Report report = prepareReport();
        report.setRequestPoint(requestPoint);
        report.setRequestParams(requestParams);
        report.setResponseMessage(errorMessage);

        return report;
    }

    public Report build(Collection<String> requestPoints, String[] requestParams, Map<String, Payload<?>> groupedResponse) {
        final Report report = prepareReport();
        final StringBuilder builder = new StringBuilder();
        for (String point : requestPoints) {
            // Every point is followed by "; ", so the result keeps a trailing separator; points a
            // and b give "a; b; ".
            builder.append(point).append("; ");
        }
        report.setRequestPoint(builder.toString());
        report.setRequestParams(requestParams);
        report.setResponseMessage(getResponseMessage(groupedResponse));

        return report;
    }

    private Report prepareReport() {
        final Report report = new Report();
        // Release and SDK level are joined with no space, e.g. release "9" and SDK 28 give
        // "9SDK28".
        report.setOsVersion(Build.VERSION.RELEASE + "SDK" + Build.VERSION.SDK_INT);
        report.setAppVersion(getApplicationVersion());
        report.setTime(DateUtils.now().getTime());

        return report;
    }

    private String getApplicationVersion() {
        String version = "unknown";
        try {
            // Any failure in the package lookup is swallowed and leaves the version as "unknown".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {}

        return version;
    }

    /**
     * Extracts error message
     *
     * @param groupedResponse response mapped by request point
     * @return error message. If there are numerous messages, then they are concatenated
     */
    private String getResponseMessage(Map<String, Payload<?>> groupedResponse) {
        StringBuilder builder = new StringBuilder();
        // With several responses, an entry counts only if its result code is not OK and its error
        // message is non-null; each one adds "point: message" on its own line.
        if (groupedResponse.size() > 1) {
            for (Map.Entry<String, Payload<?>> entry : groupedResponse.entrySet()) {
                Payload<?> payload = entry.getValue();
                String point = entry.getKey();
                boolean isFailed = payload.getResultCode() != ResultCode.OK;
                if (isFailed) {
                    String message = payload.getErrorMessage();
                    if (message != null) {
                        builder.append(point).append(": ").append(message).append('\n');
                    }
                }
            }
        } else if (!groupedResponse.isEmpty()) {
            // A single response is used whatever its result code.
            String errorMessage = groupedResponse.values().iterator().next().getErrorMessage();
            if (errorMessage != null) {
                builder.append(errorMessage).append('\n');
            }
        }

        String message;
        if (builder.length() > 0) {
            // Drops the last '\n' added by either branch, so "a: x\nb: y\n" becomes "a: x\nb: y".
            builder.deleteCharAt(builder.length() - 1);
            message = builder.toString();
        } else {
            // Falls back to the generic error string when the map is empty or no message was
            // collected.
            message = context.getResources().getString(R.string.core_dlg_generic_error);
        }

        return message;
    }
}
