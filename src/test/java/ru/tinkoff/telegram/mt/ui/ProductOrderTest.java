/*
 * Exercises the product detail screen and the card order form under Robolectric, against a local
 * HTTP server whose config and add_application answers a test can replace through handle.
 * ProductDetailActivity shows the product from the config and opens CardOrderActivity for a
 * result. CardOrderActivity edits its fields in ExpandedActivity, which the test runs itself and
 * whose result it feeds back after a parcel round trip. The form then sends the application and
 * reports the outcome in a dialog or an error line. Dialog texts are read, and OK is pressed, by
 * walking the window's view tree; the sent values are checked in what is printed to System.out
 * during sending.
 */
package ru.tinkoff.telegram.mt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tinkoff.telegram.mt.MtTestSupport.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.MtTestSupport;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.AdditionalAddApplicationParams;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.smartfields.ExpandedActivity;
import ru.tinkoff.telegram.mt.ui.activities.CardOrderActivity;
import ru.tinkoff.telegram.mt.ui.activities.ProductDetailActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductOrderTest {

    /**
     * Each test starts its own server and stops it in tearDown; handle replaces one endpoint's
     * answer.
     */
    private StandInServer server;
    private MtAppPart part;

    @Before
    public void setUp() throws Exception {
        server = MtTestSupport.freshModuleAndServer();
        part = MtAppPart.getMtAppInstance(RuntimeEnvironment.getApplication());
        // Every test starts with the config loaded; tests that need a missing config set it to
        // null afterwards.
        await(part::isConfigReady);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void productDetailShowsTheConfigAndApplyOpensTheOrder() throws Exception {
        // Only create runs here, so the image download finishes while the screen is not yet
        // resumed; the drawable must still be present after the later lifecycle steps.
        ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class).create();
        // the image arrives before the screen is resumed
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        ProductDetailActivity detail = screen.start().postCreate(null).resume().visible().get();
        await(() -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() != null);
        assertEquals("Tinkoff Black (server)", text(detail, R.id.title));
        ViewGroup benefits = (ViewGroup) detail.findViewById(R.id.benefits);
        // The config gives three benefits; the first shows its circle text and its title.
        assertEquals(3, benefits.getChildCount());
        assertEquals("2%", text(benefits.getChildAt(0), R.id.circle_text));
        assertEquals("cashback on everything (server)", text(benefits.getChildAt(0), R.id.title));

        // The details button opens ACTION_VIEW on the tariffs URL taken from the config.
        detail.findViewById(R.id.details).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://www.payments.example/server/tariffs/tinkoff_black"), browse.getData());

        // Apply starts the order screen for a result and passes the config's success message and
        // additional params, whose source channel is checked.
        detail.findViewById(R.id.apply).performClick();
        ShadowActivity.IntentForResult order = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CardOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals("Application received by the server. We will call you soon (server).",
                order.intent.getStringExtra("success_msg"));
        AdditionalAddApplicationParams params = order.intent.getParcelableExtra("additional_params");
        assertEquals("telegram-server", params.getSource().get("channel"));

        // A RESULT_OK from the order screen finishes the detail screen.
        shadowOf(detail).receiveResult(order.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void productDetailDownloadsAMissingConfig() throws Exception {
        // With the config cleared the screen must download it: the title appears, the config
        // becomes ready and the image still loads.
        part.setConfig(null);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
        await(() -> "Tinkoff Black (server)".equals(text(detail, R.id.title)));
        assertTrue(part.isConfigReady());
        await(() -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void productDetailClosesOnAConfigWithoutPayload() throws Exception {
        // A config answer with resultCode OK but no payload gives an error dialog and leaves the
        // config not ready; pressing OK closes the screen.
        server.handle("config", p -> Collections.singletonMap("resultCode", "OK"));
        part.setConfig(null);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Something went wrong"));
        assertFalse(part.isConfigReady());
        pressOk(ShadowDialog.getLatestDialog());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void orderFilledInTheEditorIsSentWithTheProductParameters() throws Exception {
        CardOrderActivity order = startOrder();
        fillInEditor(order, false);
        assertEquals("Ivanov Ivan Ivanovich", text(field(order, 0), R.id.value));

        // System.out is captured during the send and restored in finally, even if await fails, so
        // later tests print normally.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            order.findViewById(R.id.order_send).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            System.setOut(console);
        }
        String sent = log.toString();
        // The name and phone from the form and the channel from the intent's params must all
        // appear in one send.
        assertTrue(sent, sent.contains("fullName=Ivanov Ivan Ivanovich") && sent.contains("phone=9161234567")
                && sent.contains("channel=test"));
        // The success dialog shows the success_msg extra; OK finishes the form with RESULT_OK.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Welcome aboard"));
        pressOk(ShadowDialog.getLatestDialog());
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    @Test
    public void emptyRequiredFieldsBlockSending() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The handler counts every add_application call, so any request would show up as a
        // non-zero count.
        server.handle("add_application", p -> calls.incrementAndGet());
        CardOrderActivity order = startOrder();
        order.findViewById(R.id.order_send).performClick();
        // The real 300 ms sleep gives a request time to reach the server before the count is
        // checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, order.findViewById(R.id.order_errors).getVisibility());
        // The error line lists the titles of the empty required fields, separated by commas.
        assertEquals("Fill in: Full name, Phone number", text(order, R.id.order_errors));
        assertEquals(0, calls.get());
    }

    @Test
    public void cancelledEditorLeavesTheFormAsItWas() throws Exception {
        CardOrderActivity order = startOrder();
        // Cancel is pressed after all pages are typed, so none of the typed values may reach the
        // form.
        fillInEditor(order, true);
        assertEquals("Full name", text(field(order, 0), R.id.title));
        View value = field(order, 0).findViewById(R.id.value);
        // An empty field may have no value view at all, so the check accepts either no view or
        // empty text.
        assertTrue(value == null || ((TextView) value).getText().length() == 0);
    }

    @Test
    public void serverErrorsAreShownAndTheFormStaysOpen() throws Exception {
        // The error text is built from the phone that was sent, which proves the phone reached the
        // server; the form shows that text in its error line.
        server.handle("add_application", p -> answer("OK", Collections.singletonMap("errors",
                Collections.singletonList("No branch serves " + p.get("phone")))));
        CardOrderActivity order = startOrder();
        fillInEditor(order, false);
        order.findViewById(R.id.order_send).performClick();
        await(() -> order.findViewById(R.id.order_errors).getVisibility() == View.VISIBLE);
        assertEquals("No branch serves 9161234567", text(order, R.id.order_errors));

        // A non-OK code shows the answer's errorMessage in a dialog, and after OK the form stays
        // open.
        server.handle("add_application", p -> answer("INTERNAL_ERROR", null));
        order.findViewById(R.id.order_send).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Bank is down"));
        pressOk(ShadowDialog.getLatestDialog());
        assertFalse(order.isFinishing());
    }

    @Test
    public void unreachableServerIsReportedAndTheFormStaysOpen() throws Exception {
        CardOrderActivity order = startOrder();
        fillInEditor(order, false);
        // The base URL is switched after the form is built, which only fails the send if the URL
        // is read for each request; port 1 on loopback gives a connection error.
        System.setProperty(Glue.API_BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        order.findViewById(R.id.order_send).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Something went wrong"));
        pressOk(ShadowDialog.getLatestDialog());
        assertFalse(order.isFinishing());
    }

    private CardOrderActivity startOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardOrderActivity.class);
        // The channel "test" in these params and the success message are what the order test later
        // expects to see.
        intent.putExtra("additional_params", new AdditionalAddApplicationParams(new JSONObject("{\"channel\":\"test\"}")));
        intent.putExtra("success_msg", "Welcome aboard");
        return Robolectric.buildActivity(CardOrderActivity.class, intent).setup().get();
    }

    /**
     * Taps the name field, types the name parts and the phone page by page in the real editor (on
     * a parcelled copy of the form, as between processes) and hands its result back.
     */
    private void fillInEditor(CardOrderActivity order, boolean cancel) {
        // Tapping the first field starts ExpandedActivity for a result.
        field(order, 0).performClick();
        ShadowActivity.IntentForResult expand = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(ExpandedActivity.class.getName(), expand.intent.getComponent().getClassName());
        ExpandedActivity editor = Robolectric.buildActivity(ExpandedActivity.class, parcelled(expand.intent)).setup().get();
        // The editor shows four pages in turn: three name parts, then the phone; each value goes
        // into the current page's field and btn_next moves on.
        for (String typed : new String[]{"Ivanov", "Ivan", "Ivanovich", "9161234567"}) {
            ((TextView) editor.findViewById(ru.tinkoff.core.smartfields.R.id.container)
                    .findViewById(ru.tinkoff.core.smartfields.R.id.value)).setText(typed);
            editor.findViewById(ru.tinkoff.core.smartfields.R.id.btn_next).performClick();
        }
        if (cancel) {
            editor.findViewById(ru.tinkoff.core.smartfields.R.id.btn_cancel).performClick();
        }
        // The editor has finished by now, after the last next or after cancel.
        assertTrue(editor.isFinishing());
        // Its result intent is parcelled too, and its result code decides whether the form takes
        // the values.
        shadowOf(order).receiveResult(expand.intent, shadowOf(editor).getResultCode(),
                parcelled(shadowOf(editor).getResultIntent()));
    }

    /**
     * Writing, rewinding to position 0, then reading gives a copy as another process would see it;
     * the class loader lets extras such as AdditionalAddApplicationParams be read from the copy.
     */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(ProductOrderTest.class.getClassLoader());
        return copy;
    }

    /**
     * Builds an add_application answer; errorMessage is always "Bank is down", which the dialog
     * shows for a non-OK code, and payload may be null.
     */
    private static Map<String, Object> answer(String resultCode, Object payload) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCode", resultCode);
        answer.put("payload", payload);
        answer.put("errorMessage", "Bank is down");
        return answer;
    }

    /**
     * Index 0 of order_fields is the full-name field that fillInEditor fills in.
     */
    private static View field(CardOrderActivity order, int index) {
        return ((ViewGroup) order.findViewById(R.id.order_fields)).getChildAt(index);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every TextView in the dialog, one per line.
     */
    private static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb, null);
        return sb.toString();
    }

    /**
     * Uses the same walk to click every TextView whose text is exactly "OK".
     */
    private static void pressOk(Dialog dialog) {
        collect(dialog.getWindow().getDecorView(), new StringBuilder(), "OK");
    }

    /**
     * Walks the tree depth first: TextViews, buttons included, are leaves, ViewGroups are
     * searched, other views are skipped; a null click matches no text.
     */
    private static void collect(View view, StringBuilder sb, String click) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            sb.append(text).append('\n');
            if (text.toString().equals(click)) {
                view.performClick();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb, click);
            }
        }
    }
}
