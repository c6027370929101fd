/*
 * Robolectric tests of the money-transfer module core against a StandInServer: config loading and
 * its fallbacks, MtConfig path lookup, the async request pipeline with its dialog and error
 * callbacks, PIN flows, card attachment with a 3-DS confirmation, analytics hits, BIN checks and
 * phone validation. Each test starts from MtTestSupport.freshModuleAndServer. part() gets the
 * MtAppPart, waits for its config and registers the one Recorder as network, error and result
 * callback. Async requests go through send or step, which wait until the Recorder's completion
 * count grows, so events pile up in call order. call uses Network.execute synchronously and
 * records nothing. Analytics assertions read log entries with the tag GA.
 */
package ru.tinkoff.telegram.mt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.tinkoff.telegram.mt.MtTestSupport.await;
import static ru.tinkoff.telegram.mt.network.Requests.*;

import android.app.Application;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.tinkoff.telegram.mt.entities.Card;
import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.parse.DefaultParsers;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.network.responses.ConfirmationType;
import ru.tinkoff.telegram.mt.network.responses.ResultCode;
import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;
import ru.tinkoff.telegram.mt.ui.OrderAndDetailGeneralImplementer;
import ru.tinkoff.telegram.mt.ui.PinCodeManager;
import ru.tinkoff.telegram.mt.utils.Analytics;
import ru.tinkoff.telegram.mt.utils.PhoneNumberValidator;
import ru.tinkoff.telegram.mt.utils.Utils;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MtCoreTest {

    /**
     * Set to null by stopServer, so tearDown and repeated stops do nothing more.
     */
    private StandInServer server;
    private Application app;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty Recorder.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = MtTestSupport.freshModuleAndServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void configComesFromTheServerThenFromTheSavedCopy() throws Exception {
        MtAppPart part = part();
        // The first load reads the config from the server, whose title carries the " (server)"
        // suffix.
        assertEquals("Tinkoff Black (server)", part.getConfig().getString("mtNewProducts.Current.title"));

        stopServer();
        // With the server stopped and the in-memory config cleared, the reload below still yields
        // the server's title, so it comes from what the first load saved.
        part.setConfig(null);
        ConfigLoading.loadConfig(part);
        await(part::isConfigReady);
        assertEquals("Tinkoff Black (server)", part.getConfig().getString("mtNewProducts.Current.title"));
    }

    @Test
    public void bundledConfigWhenTheServerIsDownAndNothingIsSaved() throws Exception {
        stopServer();
        // The server is stopped before the first part() call, so nothing is saved and the title
        // without the server suffix comes from the bundled config.
        assertEquals("Tinkoff Black", part().getConfig().getString("mtNewProducts.Current.title"));
    }

    @Test
    public void mtConfigWalksDottedPathsThroughTheNestedTree() throws Exception {
        MtConfig config = new MtConfig(new JSONObject("{\"a\":{\"b\":{\"c\":\"x\",\"n\":3}},\"list\":[1]}"));
        // Dotted paths walk nested objects, and getString renders the number 3 as "3".
        assertEquals("x", config.get("a.b.c"));
        assertEquals("3", config.getString("a.b.n"));
        // An array is returned as a JSONArray, while a missing step or a step into an array gives
        // null from get.
        assertTrue(config.get("list") instanceof JSONArray);
        assertNull(config.get("a.none.c"));
        assertNull(config.get("list.x"));
        // createJson keeps the nested number as an int.
        assertEquals(3, config.createJson().getJSONObject("a").getJSONObject("b").getInt("n"));
        try {
            // Unlike get, getString on a missing key must throw IllegalArgumentException.
            config.getString("a.b.none");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void asyncDeliversAnOkResultBetweenTheDialogRequests() throws Exception {
        part();
        Network.RequestImpl request = REQUEST_CONFIG.prepare().buildOn(app);
        // With the dialog flag set, dialog and dismiss must both be reported before the config
        // result reaches its handler.
        request.setShowDialog(true);
        send(request);
        assertEquals(asList("dialog", "dismiss", "config"), rec.events);
        assertEquals(916, rec.result.getWhat());
    }

    @Test
    public void asyncRoutesAnErrorCodeToItsHandlerWithTheServersText() throws Exception {
        // The server rejects this card, and the error code name reaches onShowErrDialog together
        // with a non-null result.
        signUp(part());
        send(REQUEST_ATTACH_CARD.prepare("4111111111111112", "12/30", "123").buildOn(app));
        assertEquals(asList("INVALID_REQUEST_DATA"), rec.events);
        // asError must carry the server's title, its detail text and a tracking id starting with
        // "TRK-".
        BaseResult.Error error = rec.result.asError(app);
        assertEquals("Money transfers", error.title);
        assertEquals("The card number is wrong", error.detail);
        assertTrue(error.trackingId.startsWith("TRK-"));
    }

    @Test
    public void pinCodeManagerSavesChecksAndChangesThePinOnTheServer() throws Exception {
        MtAppPart part = part();
        signUp(part);
        final String firstSession = part.getSessionId();
        // After sign-up the old session equals the current one; the PIN auth below must issue a
        // different session id.
        assertEquals(firstSession, part.getOldSession());
        // The manager sends through the part's executeRequest and reports to the Recorder, whose
        // callback name routes the results back.
        final PinCodeManager pins = new PinCodeManager(part.getAsync()::executeRequest, rec);

        // Each step waits for exactly one completion, so the events list reads: the save gives
        // "pin" without a dialog, and each auth shows a dialog first.
        step(() -> pins.savePinCode("1234", app));
        step(() -> pins.doMobileAuth("1234", app));
        assertNotEquals(firstSession, rec.result.getSource().getString("payload"));
        step(() -> pins.changePinCode("5678", app));
        // The change request is marked with GOAL_CHANGE_PIN in its additions.
        assertEquals(PinCodeManager.GOAL_CHANGE_PIN, rec.result.getAdditions().getString(PinCodeManager.GOAL));
        // After the change the old PIN gives WRONG_PIN_CODE, and only the new one authenticates.
        step(() -> pins.doMobileAuth("1234", app));
        step(() -> pins.doMobileAuth("5678", app));
        assertEquals(asList("pin", "dialog", "dismiss", "auth", "pin", "dialog", "dismiss", "WRONG_PIN_CODE",
                "dialog", "dismiss", "auth"), rec.events);
    }

    @Test
    public void attachingACardBy3DsGivesAPaymentThatAnalyticsTracks() throws Exception {
        MtAppPart part = part();
        signUp(part);
        WaitingConfirmationResponse sent = new WaitingConfirmationResponse(907, null);
        // A spaced card number and an expiry written as "1230" are accepted, and the answer is
        // read into a confirmation response built with what code 907.
        sent.fillByJson(call(REQUEST_ATTACH_CARD, "4111 1111 1111 1111", "1230", "123").getSource());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        parcel.setDataPosition(0);
        // The parcel round trip must keep the confirmation type and the what code.
        WaitingConfirmationResponse wcr = parcel.readParcelable(getClass().getClassLoader());
        assertEquals(ConfirmationType.THREE_DS, wcr.getConfirmationType());
        assertEquals(907, wcr.getWhat());

        String ticket = wcr.getOperationTicket();
        // The test server hands out the confirmation password for a ticket, so the 3-DS page can
        // be answered.
        String password = call(REQUEST_GET_CONFIRMATION_CODE, ticket).getSource().getString("payload");
        String termUrl = part.getConfig().getString("mt3dsUrl");
        // The form carries the merchant data, the request code, the URL-encoded term URL and the
        // password, as the page expects.
        String page = post(wcr.getThreeDsUrl(), "MD=" + wcr.getMerchantData() + "&PaReq=" + wcr.getRequestSecretCode()
                + "&TermUrl=" + URLEncoder.encode(termUrl, "UTF-8") + "&password=" + password);
        // The returned page must post back to the configured term URL with MD as its first query
        // parameter.
        assertTrue(page.contains("action=\"" + termUrl + "?MD="));
        // PaRes is taken as the run of word characters and hyphens after "PaRes=".
        Matcher paRes = Pattern.compile("PaRes=([\\w-]+)").matcher(page);
        assertTrue(paRes.find());
        // Confirming with the password itself fails with WRONG_CONFIRMATION_CODE; only the PaRes
        // value completes the attachment.
        assertEquals(ResultCode.WRONG_CONFIRMATION_CODE, call(REQUEST_CONFIRM, ticket, password).getResultCode());

        BaseResult done = call(REQUEST_CONFIRM, ticket, paRes.group(1));
        Card card = new Card();
        card.fillByJson(done.getSource().getJSONObject("payload").getJSONObject("card"));
        // The attached card comes back with its PAN masked to the first six and last four digits
        // and is marked primary.
        assertEquals("411111******1111", card.getPan());
        assertTrue(card.isPrimary());
        Analytics.getInstance(app).trackSuccessfulPayment(done.getSource());
        // The payment hit must carry the payment id from the response as its &el value.
        assertTrue(gaHits().contains("&el=" + done.getSource().getJSONObject("payload").getString("paymentId")));
    }

    @Test
    public void analyticsTracksAnException() throws Exception {
        part();
        Analytics.getInstance(app).trackNonFatalException(new IOException("lost"));
        // The exception hit names the exception's class in &exd.
        assertTrue(gaHits().contains("&exd=IOException"));
    }

    @Test
    public void isTinkoffCardReadsTheBinsOfTheCurrentConfig() throws Exception {
        MtAppPart part = part();
        // The default config's BINs cover the 220070 prefix but not 521324.
        assertTrue(Utils.isTinkoffCard("2200701234567890", app));
        assertFalse(Utils.isTinkoffCard("5213241234567890", app));

        // The replacement config holds a non-list entry beside the "mc" list, and the check still
        // finds 521324 and drops the earlier prefix, so each call reads the current config.
        part.setConfig(new MtConfig(new JSONObject("{\"mtOurBINs\":{\"bad\":\"x\",\"mc\":[\"521324\"]}}")));
        assertTrue(Utils.isTinkoffCard("5213241234567890", app));
        assertFalse(Utils.isTinkoffCard("2200701234567890", app));
    }

    @Test
    public void phoneNumberValidatorWantsAWholeRussianNumber() {
        // Only a whole +7 number is valid, and a five-digit tail is rejected.
        assertTrue(PhoneNumberValidator.validatePhoneNumber("+79161234567"));
        assertFalse(PhoneNumberValidator.validatePhoneNumber("+79123"));
    }

    @Test
    public void serverDownReachesOnException() throws Exception {
        part();
        stopServer();
        // A stopped server must reach onShowErrDialog with a null result and an IOException.
        send(REQUEST_PING.prepare().buildOn(app));
        assertEquals(asList("exception"), rec.events);
        assertTrue(rec.failure instanceof IOException);
    }

    @Test
    public void anUnknownResultCodeReachesOnException() throws Exception {
        part();
        // A resultCode the client does not know also fails, with the code named in the exception
        // message.
        server.handle("ping", p -> Collections.singletonMap("resultCode", "BRAND_NEW"));
        send(REQUEST_PING.prepare().buildOn(app));
        assertEquals(asList("exception"), rec.events);
        assertTrue(rec.failure.getMessage().contains("BRAND_NEW"));
    }

    @Test
    public void anAnswerThatIsNoJsonObjectReachesOnException() throws Exception {
        part();
        // A body that is a plain string and not a JSON object gives an IllegalArgumentException.
        server.handle("ping", p -> "no object");
        send(REQUEST_PING.prepare().buildOn(app));
        assertEquals(asList("exception"), rec.events);
        assertTrue(rec.failure instanceof IllegalArgumentException);
    }

    private void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    private MtAppPart part() throws Exception {
        // part() is called once per test because each call registers the Recorder again.
        MtAppPart part = MtAppPart.getMtAppInstance(app);
        // Config readiness is awaited first, since several tests read the config right away.
        await(part::isConfigReady);
        part.getAsync().registerNetworkCallback(rec);
        part.getAsync().registerErrorCallback(rec);
        part.getAsync().registerResultCallback(rec.getCallbackName(), rec);
        return part;
    }

    private BaseResult call(Requests.Request request, String... values) throws Exception {
        // Synchronous and parsed with the base parser, so it bypasses the async callbacks and
        // records no events.
        return Network.execute(request.prepare(values).buildOn(app), DefaultParsers.BASE_RESULT_PARSER);
    }

    private void send(Network.RequestImpl request) throws Exception {
        // The association with the Recorder's callback name makes the async layer deliver this
        // result to the Recorder's handlers.
        request.setAssociation(rec.getCallbackName());
        step(() -> MtAppPart.getMtAppInstance(app).getAsync().executeRequest(request));
    }

    private void step(Action action) throws Exception {
        // The count is taken before the action, so one completion caused by the action is enough,
        // and an action that completes nothing fails in await.
        int before = rec.done;
        action.run();
        await(() -> rec.done > before);
    }

    private void signUp(MtAppPart part) throws Exception {
        // The session comes first, because the sign-up and confirmation calls below run within it.
        part.setSessionId(call(REQUEST_SESSION).getSource().getString("payload"));
        WaitingConfirmationResponse sms = new WaitingConfirmationResponse(900, null);
        sms.fillByJson(call(REQUEST_SIGN_UP, "+79161234567").getSource());
        // Sign-up must ask for an SMS code by id, and the code fetched for the ticket must have
        // the announced length.
        assertEquals(ConfirmationType.SMSBYID, sms.getConfirmationType());
        String code = call(REQUEST_GET_CONFIRMATION_CODE, sms.getOperationTicket()).getSource().getString("payload");
        assertEquals(sms.getCodeLength(), code.length());
        assertEquals(ResultCode.OK, call(REQUEST_CONFIRM, sms.getOperationTicket(), code).getResultCode());
        // Only after the OK confirmation is the part marked authorized for the PIN and card
        // requests.
        part.setAuthorized(true);
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        // The body is closed before the response is read, so the request is complete.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the first token the whole response body.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String gaHits() {
        StringBuilder hits = new StringBuilder();
        // Joins every GA log message, one per line, so callers can search the hits for their
        // parameters.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GA")) {
            hits.append(item.msg).append('\n');
        }
        return hits.toString();
    }

    private interface Action {
        void run() throws Exception;
    }

    private static class Recorder extends OrderAndDetailGeneralImplementer {
        /**
         * Event names in arrival order: dialog calls, handler names, or the error code, with
         * "exception" for a null result.
         */
        final List<String> events = new ArrayList<>();
        /**
         * The last result and exception delivered; a failure with no result leaves result null.
         */
        BaseResult result;
        Exception failure;
        /**
         * Completed deliveries; the dialog callbacks do not count, so step waits for the actual
         * result.
         */
        int done;

        @Override
        public String getCallbackName() {
            return "test";
        }

        @Override
        public void onNetworkDialogRequested() {
            events.add("dialog");
        }

        @Override
        public void onNetworkDialogDismissRequested() {
            events.add("dismiss");
        }

        @Override
        public void handleConfig(BaseResult res) {
            got("config", res);
        }

        @Override
        public void handleMobileAuth(BaseResult res) {
            got("auth", res);
        }

        @Override
        public void handleMobileSavePin(BaseResult res) {
            got("pin", res);
        }

        @Override
        public void onShowErrDialog(BaseResult res, Exception ex) {
            failure = ex;
            // A null result means the request failed before any result code existed, as with a
            // stopped server.
            got(res == null ? "exception" : res.getResultCode().name(), res);
        }

        private void got(String event, BaseResult res) {
            // Records the event, keeps the result and then raises the count, so a waiting step
            // sees both once done grows.
            events.add(event);
            result = res;
            done++;
        }
    }
}
