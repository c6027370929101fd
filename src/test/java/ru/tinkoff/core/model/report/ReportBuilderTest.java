/*
 * Checks under Robolectric what ReportBuilder puts into a Report, by turning each report into a
 * Gson JSON tree and reading its properties by their serialized names. One test builds a report
 * from a single request point, its params and a message, and checks the device and time fields
 * that are filled in. The other two pass a list of request points and a map of Payload responses.
 * They check how failed responses are gathered into one message, or replaced by the generic error
 * string when none has a message.
 */
package ru.tinkoff.core.model.report;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.tinkoff.core.model.R;
import ru.tinkoff.core.model.payload.Payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportBuilderTest {

    /**
     * The application context from Robolectric. ReportBuilder is built with it, and the
     * generic-error test reads the expected string resource from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Going through a JsonObject lets the tests read each report field by its serialized name
     * without needing getters on Report.
     */
    private JsonObject json(Report report) {
        return gson.toJsonTree(report).getAsJsonObject();
    }

    /**
     * Builds a Payload by deserialising a JSON object, so only resultCode and errorMessage are
     * set. A null errorMessage is added as a JSON null and so comes back as a null field.
     */
    private Payload<?> payload(String resultCode, String errorMessage) {
        final JsonObject object = new JsonObject();
        object.addProperty("resultCode", resultCode);
        object.addProperty("errorMessage", errorMessage);
        return gson.fromJson(object, Payload.class);
    }

    @Test
    public void buildsReportOfOneRequest() {
        // Taken before building, so the report time must lie between this and a reading taken
        // after: the time is expected in epoch milliseconds.
        final long before = System.currentTimeMillis();
        final JsonObject report = json(new ReportBuilder(context).build("transfer", new String[]{"a=1"}, "Declined"));
        assertEquals("transfer", report.get("requestPoint").getAsString());
        assertEquals("a=1", report.getAsJsonArray("requestParams").get(0).getAsString());
        assertEquals("Declined", report.get("responseMessage").getAsString());
        assertTrue(report.get("osVersion").getAsString().contains("SDK"));
        assertTrue(report.has("appVersion"));
        final long time = report.get("time").getAsLong();
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void listsFailedResponsesOfSeveralRequests() {
        // LinkedHashMap keeps insertion order, and the expected message depends on it: failed
        // entries appear in put order.
        final Map<String, Payload<?>> responses = new LinkedHashMap<>();
        responses.put("a", payload("OK", "ignored"));
        responses.put("b", payload("INTERNAL_ERROR", "Broken"));
        responses.put("c", payload("NO_DATA_FOUND", null));
        responses.put("d", payload("TOKEN_EXPIRED", "Expired"));
        // The request list names only a and b, while the map holds four responses. The point
        // string comes from the list alone, each name followed by "; ". The message comes from the
        // whole map: a is skipped as OK despite having a message, c is skipped for having none,
        // and b and d become "key: message" lines joined by a newline.
        final JsonObject report = json(new ReportBuilder(context).build(Arrays.asList("a", "b"), null, responses));
        assertEquals("a; b; ", report.get("requestPoint").getAsString());
        assertEquals("b: Broken\nd: Expired", report.get("responseMessage").getAsString());
    }

    @Test
    public void genericErrorWhenNoResponseHasAMessage() {
        // The expected generic text is read from the resource, so the test does not depend on its
        // wording.
        final String generic = context.getString(R.string.core_dlg_generic_error);
        final Map<String, Payload<?>> responses = new LinkedHashMap<>();
        responses.put("a", payload("OK", "fine"));
        responses.put("b", payload("INTERNAL_ERROR", null));
        final ReportBuilder builder = new ReportBuilder(context);
        // One OK response with a message and one failure without a message: nothing qualifies for
        // the joined message, so the generic error is expected. An empty request list is accepted.
        assertEquals(generic, json(builder.build(Collections.<String>emptyList(), null, responses)).get("responseMessage").getAsString());
        // The same fallback is expected when the only listed request failed with no message.
        final Map<String, Payload<?>> single = Collections.<String, Payload<?>>singletonMap("b", payload("INTERNAL_ERROR", null));
        assertEquals(generic, json(builder.build(Collections.singletonList("b"), null, single)).get("responseMessage").getAsString());
    }
}
