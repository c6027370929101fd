/*
 * Robolectric tests that drive the money-transfer screens against a StandInServer that setUp
 * starts for each test and tearDown stops. The screens covered are promo, card entry, SMS and 3-D
 * Secure confirmation, PIN, and saved cards. When a test needs an existing account, a PIN or
 * attached cards, the server-side helpers set that up first by calling Network directly, with
 * requests built on the MtAppPart got in setUp. A follow-up screen is reached with next and closed
 * with back. Tests share state through static Glue fields, that app part and the default
 * SharedPreferences, so setUp and tearDown put the shared parts back.
 */
package ru.tinkoff.telegram.mt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tinkoff.telegram.mt.MtTestSupport.await;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.card.payment.CreditCard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.Theme;

import ru.tinkoff.core.widget.cards.EditCardView;
import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.MtTestSupport;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.parse.DefaultParsers;
import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;
import ru.tinkoff.telegram.mt.ui.activities.ActivityMoneyTransfersPromo;
import ru.tinkoff.telegram.mt.ui.activities.AddNewCardActivity;
import ru.tinkoff.telegram.mt.ui.activities.CardsActivity;
import ru.tinkoff.telegram.mt.ui.activities.ConfirmationActivity;
import ru.tinkoff.telegram.mt.ui.activities.PinActivity;
import ru.tinkoff.telegram.mt.ui.fragments.EnterSmsFragment;
import ru.tinkoff.telegram.mt.ui.fragments.ThreeDsFragment;
import ru.tinkoff.telegram.mt.utils.Utils;
import ru.tinkoff.telegram.mt.views.PinView;
import ru.tinkoff.telegram.mt.views.PrimaryShowCardView;
import stubs.server.StandInServer;

/**
 * The screens of issue 7 against the stand-in bank server. Screens started for a result are
 * built from the started intent and their result is handed back, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Card number used for typed input, for the scan result and for attachOnServer.
     */
    private static final String VISA = "4111111111111111";

    /**
     * Returned by freshModuleAndServer in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private MtAppPart app;

    @Before
    public void setUp() throws Exception {
        server = MtTestSupport.freshModuleAndServer();
        // Set before any sign-up: signUpOnServer registers this same number, so the server account
        // and Glue.myPhone match.
        Glue.myPhone = "+79161234567";
        app = MtAppPart.getMtAppInstance(RuntimeEnvironment.getApplication());
        // Every test begins only after isConfigReady turns true.
        await(() -> app.isConfigReady());
    }

    @After
    public void tearDown() {
        // The flag is static and cardInputIsFormattedCheckedAndScanned sets it to true, so it is
        // reset here to keep banners from showing in later tests of the same run.
        Glue.CONSTANT_ALWAYS_SHOW_BANNERS = false;
        server.stop();
    }

    @Test
    public void promoButtonAndCloseOpenAddCard() {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // for the clicks below.
        ActivityMoneyTransfersPromo promo = Robolectric.setupActivity(ActivityMoneyTransfersPromo.class);
        promo.findViewById(R.id.btn_add_card).performClick();
        assertStarted(promo, AddNewCardActivity.class);
        assertTrue(promo.isFinishing());
        // The default of true means this passes only if the screen actually wrote false.
        assertFalse(prefs().getBoolean("need_show_promo", true));

        ActivityMoneyTransfersPromo again = Robolectric.setupActivity(ActivityMoneyTransfersPromo.class);
        // The control clicked is found by position: child 0 of the ActionBar, which is itself
        // child 0 of action_bar_container. Like the button, it leads to AddNewCardActivity.
        FrameLayout bar = (FrameLayout) again.findViewById(R.id.action_bar_container);
        ((ActionBar) bar.getChildAt(0)).getChildAt(0).performClick();
        assertStarted(again, AddNewCardActivity.class);
    }

    @Test
    @Config(instrumentedPackages = "io.card.payment") // card.io's classes carry no stack map frames; instrumenting adds them
    public void cardInputIsFormattedCheckedAndScanned() {
        // Forces a banner into fl_container_for_banner, which the first assertion checks; tearDown
        // resets the flag.
        Glue.CONSTANT_ALWAYS_SHOW_BANNERS = true;
        AddNewCardActivity add = Robolectric.setupActivity(AddNewCardActivity.class);
        // EditCardView's children are used by index throughout: 0 is the card-type image, 1 the
        // number, 2 the expiry, 3 the CVC and 4 the scan control.
        EditCardView card = (EditCardView) add.findViewById(R.id.ecv_source_card);
        View addButton = add.findViewById(R.id.add_button);
        ViewGroup banner = (ViewGroup) add.findViewById(R.id.fl_container_for_banner);
        assertTrue(banner.getChildCount() > 0);

        field(card, 1).setText("5555");
        // Four digits are enough for the image at child 0 to get a drawable.
        assertTrue(((ImageView) card.getChildAt(0)).getDrawable() != null);
        field(card, 1).setText("4377720000000000");
        // A 16-digit number is grouped by four with spaces, and entering it removes the banner.
        assertEquals("4377 7200 0000 0000", field(card, 1).getText().toString());
        assertEquals(0, banner.getChildCount());
        field(card, 2).setText("13");
        // An expiry of "13" is drawn in the theme's red error colour rather than accepted.
        assertEquals(Theme.getColor("windowBackgroundWhiteRedText2"), field(card, 2).getCurrentTextColor());
        field(card, 3).setText("123");
        // With the expiry rejected, the add button stays disabled even though the number and CVC
        // are filled.
        assertFalse(addButton.isEnabled());

        // The number is cleared so that the text checked after the scan can only come from the
        // scan result.
        field(card, 1).setText("");
        card.getChildAt(4).performClick();
        // The scan control starts card.io's CardIOActivity for a result. The test answers it
        // itself with receiveResult, which delivers the result to the activity's onActivityResult.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals("io.card.payment.CardIOActivity", scan.intent.getComponent().getClassName());
        // The extra uses card.io's scan-result key. The CreditCard carries VISA with month 12 and
        // year 2039, which the view fills in as the grouped number and "12/39".
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("io.card.payment.scanResult", new CreditCard(VISA, 12, 2039, null, null, null)));
        assertEquals("4111 1111 1111 1111", field(card, 1).getText().toString());
        assertEquals("12/39", field(card, 2).getText().toString());
        // The CVC "123" typed earlier is still in field 3, so a scanned number and expiry are
        // enough to enable the button.
        assertTrue(addButton.isEnabled());
    }

    @Test
    public void addedCardIsConfirmedBy3dsThenSavedCardsOpen() throws Exception {
        // Signs up Glue.myPhone on the server first, so adding the card runs on an authorized
        // session.
        signUpOnServer();
        AddNewCardActivity add = Robolectric.setupActivity(AddNewCardActivity.class);
        typeCard(add, VISA);
        add.findViewById(R.id.add_button).performClick();

        // next waits for the intent started for a result and builds ConfirmationActivity from it.
        ConfirmationActivity confirmation = next(add, ConfirmationActivity.class);
        await(() -> content(confirmation) instanceof ThreeDsFragment);
        assertEquals(confirmation.getString(R.string.mt_abt_3ds), confirmation.getTitle().toString());
        WaitingConfirmationResponse response = confirmation.getIntent()
                .getParcelableExtra(ConfirmationActivity.WAITING_CONFIRMATION_RESPONSE);
        String redirect = content(confirmation).getArguments().getString(ThreeDsFragment.EXTRA_REDIRECT_URL);
        WebView webView = (WebView) content(confirmation).getView();
        // passAcs answers the ACS page and returns the TermUrl address with its query. Handing
        // that address to the WebView client's onPageStarted plays the page load, after which the
        // awaited ConfirmationActivity finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView,
                passAcs(response.getThreeDsUrl(), response.getMerchantData(), redirect), null);
        await(confirmation::isFinishing);

        // back hands the confirmation's result to AddNewCardActivity. That activity then opens
        // CardsActivity and has stored has_any_card as true.
        back(add, confirmation);
        assertStarted(add, CardsActivity.class);
        assertTrue(prefs().getBoolean("has_any_card", false));
    }

    @Test
    public void refusedCardShowsServerErrorWithTrackingId() throws Exception {
        signUpOnServer();
        AddNewCardActivity add = Robolectric.setupActivity(AddNewCardActivity.class);
        // The assertions expect the server to refuse this number; the resulting dialog shows the
        // message and a tracking id, and the card screen stays open.
        typeCard(add, "600000000007");
        add.findViewById(R.id.add_button).performClick();
        // dialogText reads only the latest dialog that is showing, so this holds only once an
        // error dialog with this text is up.
        await(() -> dialogText().contains("The card number is wrong"));
        assertTrue(dialogText().contains("Tracking id: TRK-"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void savedCardWithoutSessionSignsUpBySmsCreatesPinAndShowsCards() throws Exception {
        // There is no signUpOnServer here: without a session, the saved-card link goes through SMS
        // sign-up.
        AddNewCardActivity add = Robolectric.setupActivity(AddNewCardActivity.class);
        add.findViewById(R.id.tv_already_saved_card).performClick();

        ConfirmationActivity confirmation = next(add, ConfirmationActivity.class);
        await(() -> content(confirmation) instanceof EnterSmsFragment);
        View sms = content(confirmation).getView();
        EditText code = (EditText) sms.findViewById(R.id.et_sms_code);
        // tv_get_code makes the screen fill a four-character code into et_sms_code, so the test
        // waits for that instead of typing a code.
        sms.findViewById(R.id.tv_get_code).performClick();
        await(() -> code.getText().length() == 4);
        sms.findViewById(R.id.btn_confirm).performClick();

        // A confirmed SMS leaves the app authorized and opens PinActivity, where the new PIN is
        // entered twice.
        PinActivity pin = next(confirmation, PinActivity.class);
        assertTrue(app.isAuthorized());
        press(pin, "1357");
        press(pin, "1357");
        await(pin::isFinishing);
        // Results go back one level at a time: from PIN to confirmation, which then finishes, then
        // from confirmation to the card screen.
        back(confirmation, pin);
        assertTrue(confirmation.isFinishing());
        back(add, confirmation);
        assertStarted(add, CardsActivity.class);
    }

    @Test
    public void oldSessionSignsInByPinAndShowsCards() throws Exception {
        // The server account has PIN 2468, but the app has no session and is not authorized. The
        // saved-card link therefore opens PinActivity directly, with no SMS step.
        signUpWithPin("2468");
        AddNewCardActivity add = Robolectric.setupActivity(AddNewCardActivity.class);
        add.findViewById(R.id.tv_already_saved_card).performClick();

        PinActivity pin = next(add, PinActivity.class);
        press(pin, "2468");
        await(pin::isFinishing);
        assertTrue(app.isAuthorized());
        back(add, pin);
        assertStarted(add, CardsActivity.class);
    }

    @Test
    public void wrongPinShowsErrorState() throws Exception {
        // PIN 1111 differs from the stored 2468.
        signUpWithPin("2468");
        PinActivity pin = Robolectric.setupActivity(PinActivity.class);
        PinView pinView = (PinView) pin.findViewById(R.id.pin_view);
        press(pin, "1111");
        await(pinView::isErrorState);
        assertEquals("Wrong PIN", pinView.getShownText().toString());
        assertFalse(pin.isFinishing());
        assertFalse(app.isAuthorized());
    }

    @Test
    public void savedCardsMarkPrimaryChangeItAndDetach() throws Exception {
        signUpOnServer();
        attachOnServer(VISA);
        attachOnServer("5555555555554444");
        // Two cards are attached on the server before CardsActivity opens; row 0 is shown as the
        // primary card.
        CardsActivity cards = Robolectric.setupActivity(CardsActivity.class);
        LinearLayout list = (LinearLayout) cards.findViewById(R.id.ll_cards);
        await(() -> list.getChildCount() == 2);
        assertTrue(list.getChildAt(0) instanceof PrimaryShowCardView);
        assertFalse(list.getChildAt(1) instanceof PrimaryShowCardView);

        // Clicking the non-primary row makes it primary, so the PrimaryShowCardView type moves
        // from row 0 to row 1.
        list.getChildAt(1).performClick();
        await(() -> list.getChildAt(1) instanceof PrimaryShowCardView);
        assertFalse(list.getChildAt(0) instanceof PrimaryShowCardView);

        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        // Child 2 of a row detaches that card. has_any_card stays true while one card remains and
        // turns false when the last one goes.
        await(() -> list.getChildCount() == 1);
        assertTrue(prefs().getBoolean("has_any_card", false));
        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        await(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_no_cards).getVisibility());
        assertFalse(prefs().getBoolean("has_any_card", true));
    }

    @Test
    public void wrongSmsCodeShowsErrorAndKeepsScreen() throws Exception {
        // Opens the confirmation screen straight for sign-up, with no parent screen; its response
        // is read from the fragment's arguments under confirmation_extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .setAction(ConfirmationActivity.ACTION_SIGN_UP);
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
        await(() -> content(confirmation) instanceof EnterSmsFragment);
        WaitingConfirmationResponse response = content(confirmation).getArguments().getParcelable("confirmation_extra");
        // The right code is asked from the server for the ticket. The wrong code replaces only the
        // first character with 0, or with 1 if it already is 0, so it always differs: "4821"
        // becomes "0821" and "0821" becomes "1821".
        String right = code(response.getOperationTicket());
        View sms = content(confirmation).getView();
        ((EditText) sms.findViewById(R.id.et_sms_code)).setText((right.charAt(0) == '0' ? "1" : "0") + right.substring(1));
        sms.findViewById(R.id.btn_confirm).performClick();
        await(() -> dialogText().contains("Wrong confirmation code"));
        assertFalse(confirmation.isFinishing());
        assertFalse(app.isAuthorized());
    }

    @Test
    public void unknownConfirmationTypeIsTracked() throws Exception {
        // The only confirmation type in this response is PUSH. As asserted, no fragment is shown,
        // the title stays mt_abt_default and a NotImplementedYetException is reported.
        WaitingConfirmationResponse response = new WaitingConfirmationResponse(907, null);
        response.fillByJson(new JSONObject("{\"resultCode\":\"WAITING_CONFIRMATION\",\"confirmations\":[\"PUSH\"]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra(ConfirmationActivity.WAITING_CONFIRMATION_RESPONSE, response);
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
        assertNull(content(confirmation));
        assertEquals(confirmation.getString(R.string.mt_abt_default), confirmation.getTitle().toString());
        // The report shows up in the log because the Tracker stub logs every hit under the tag GA,
        // which ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("GA").stream().anyMatch(l -> l.msg.contains("NotImplementedYetException")));
    }

    @Test
    public void serverDownShowsGenericError() throws Exception {
        // Points the API base URL at port 1 on the local host, where no server is expected to
        // accept connections. CardsActivity's request therefore fails and mt_unknown_error_msg is
        // shown.
        System.setProperty(Glue.API_BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        CardsActivity cards = Robolectric.setupActivity(CardsActivity.class);
        await(() -> dialogText().contains(cards.getString(R.string.mt_unknown_error_msg)));
    }

    // --- helpers ---

    private static SharedPreferences prefs() {
        // The screens keep need_show_promo and has_any_card in these default preferences.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static EditText field(EditCardView card, int index) {
        return (EditText) card.getChildAt(index);
    }

    private static void typeCard(AddNewCardActivity add, String number) {
        EditCardView card = (EditCardView) add.findViewById(R.id.ecv_source_card);
        // Expiry "1239" and CVC "123" are typed as digits only. The assertion makes a caller fail
        // here if the input is not accepted, rather than later at the click.
        field(card, 1).setText(number);
        field(card, 2).setText("1239");
        field(card, 3).setText("123");
        assertTrue(add.findViewById(R.id.add_button).isEnabled());
    }

    private static void press(PinActivity pin, String digits) {
        ViewGroup keyboard = (ViewGroup) pin.findViewById(R.id.pin_keyboard);
        for (char c : digits.toCharArray()) {
            // Keys sit three per row among the keyboard's children, with the slot before 0 left
            // out. The character's index in "123456789 0" gives the row as key / 3 and the
            // position as key % 3: '7' gives 6, which is row 2, position 0, and '0' gives 10,
            // which is row 3, position 1. Only digits are valid, since any other character gives
            // -1.
            int key = "123456789 0".indexOf(c);
            ((ViewGroup) keyboard.getChildAt(key / 3)).getChildAt(key % 3).performClick();
        }
    }

    private static Fragment content(Activity activity) {
        // Returns null when content_frame holds no fragment, which
        // unknownConfirmationTypeIsTracked relies on.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check the
        // started screens in order.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The screen the activity started for a result, once started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // peek leaves the intent in place so the wait can poll; the get below then takes it.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the parent started, so its getIntent later
        // identifies that request in back.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void back(Activity parent, Activity child) {
        // receiveResult uses child.getIntent() to find the parent's request code; the result code
        // and data are whatever the child set with setResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String dialogText() {
        // Only the most recent dialog is read, and only while it is showing; otherwise the text is
        // empty, so contains checks fail until such a dialog is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Works depth-first. Each TextView, which includes buttons and edit fields, adds its text
        // plus a newline; other leaf views add nothing.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private JSONObject call(Network.RequestBuilder request) throws Exception {
        // Runs the request built on app and returns the raw JSON that the base parser read, so
        // tests pick fields by name.
        return Network.execute(request.buildOn(app), DefaultParsers.BASE_RESULT_PARSER).getSource();
    }

    private String code(String ticket) throws Exception {
        // The server returns the code for a ticket in payload. The same code serves both SMS
        // confirmation and the ACS password in passAcs.
        return call(Requests.REQUEST_GET_CONFIRMATION_CODE.prepare(ticket)).getString("payload");
    }

    /**
     * Setup: an authorized session of Glue.myPhone.
     */
    private void signUpOnServer() throws Exception {
        // The session id goes on app first, because the sign-up and confirm requests that follow
        // are built on app.
        app.setSessionId(call(Requests.REQUEST_SESSION.prepare()).getString("payload"));
        String ticket = call(Requests.REQUEST_SIGN_UP.prepare(Glue.myPhone)).getString("operationTicket");
        assertEquals("OK", call(Requests.REQUEST_CONFIRM.prepare(ticket, code(ticket))).getString("resultCode"));
        app.setAuthorized(true);
    }

    /**
     * Setup: a user with a PIN, as in a later run (old session only).
     */
    private void signUpWithPin(String pin) throws Exception {
        signUpOnServer();
        // The PIN is saved as its MD5 hash. Afterwards authorization and session are cleared, so
        // the app has an account on the server but no live session.
        call(Requests.REQUEST_MOBILE_SAVE_PIN.prepare(Utils.md5(pin), null));
        app.setAuthorized(false);
        app.setSessionId(null);
    }

    private void attachOnServer(String number) throws Exception {
        // Expiry 12/39 and CVC 123 are fixed. The answer holds an operation ticket and a 3-D
        // Secure url under confirmationData.
        JSONObject waiting = call(Requests.REQUEST_ATTACH_CARD.prepare(number, "12/39", "123"));
        String ticket = waiting.getString("operationTicket");
        String acs = waiting.getJSONObject("confirmationData").getJSONObject("3DSecure").getString("url");
        // The ticket doubles as MD, so passAcs asks the server for that ticket's code. The term
        // address is only a target: its PaRes query is read, and the address is never opened.
        String paRes = Uri.parse(passAcs(acs, ticket, "http://term.example/")).getQueryParameter("PaRes");
        assertEquals("OK", call(Requests.REQUEST_CONFIRM.prepare(ticket, paRes)).getString("resultCode"));
    }

    /**
     * Plays the user on the issuer's 3-D Secure page; returns the TermUrl address it goes to.
     */
    private String passAcs(String acsUrl, String merchantData, String termUrl) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, with the form below as its body.
        HttpURLConnection connection = (HttpURLConnection) new URL(acsUrl).openConnection();
        connection.setDoOutput(true);
        // MD and TermUrl are URL-encoded. The password is the server's code for merchantData, so
        // MD must be a ticket the server knows.
        connection.getOutputStream().write(("MD=" + Uri.encode(merchantData) + "&TermUrl=" + Uri.encode(termUrl)
                + "&password=" + code(merchantData)).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole answer as one token, using the delimiter \A, and takes the first
            // action attribute, which is the form's target. &amp; is unescaped so that query
            // parameters such as PaRes can be read from it.
            Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(action.find());
            return action.group(1).replace("&amp;", "&");
        }
    }
}
