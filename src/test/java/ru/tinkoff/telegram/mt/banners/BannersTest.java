/*
 * Drives the module's banner logic through BannersHelper under Robolectric, against a local HTTP
 * server whose config supplies the banner rules. Each test resets the module's singletons, waits
 * until a saved config exists, and counts app launches with resolveAction(LAUNCH). It then shows
 * banners on views built like the host's screens and reads which banners are still due from a new
 * BannersFactory. The order matters: the config must be restored before any banner call, and
 * host() must run before a banner anchored to the bar is requested.
 */
package ru.tinkoff.telegram.mt.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tinkoff.telegram.mt.MtTestSupport.await;
import static ru.tinkoff.telegram.mt.banners.BannersNames.SEND_MONEY_BANNER_NAME;
import static ru.tinkoff.telegram.mt.banners.BannersNames.TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME;
import static ru.tinkoff.telegram.mt.banners.BannersNames.TINKOFF_BLACK_ORIGINAL_BANNER_NAME;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.ActionBar.ActionBarMenuItem;

import ru.tinkoff.telegram.mt.MtTestSupport;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.ui.activities.ProductDetailActivity;
import ru.tinkoff.telegram.mt.views.BannerSpikeLayout;
import ru.tinkoff.telegram.mt.views.OrangeBannerView;
import stubs.server.StandInServer;

/**
 * The banners as the host's chat screens call them: a chat-like host is a BannerSpikeLayout with a
 * bottom bar that holds an ActionBarMenuItem.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    /**
     * Started by each setUp and stopped in tearDown, so every test gets its own server.
     */
    private StandInServer server;
    private Application app;
    private MtAppPart part;
    private BannersHelper helper;
    private BannerSpikeLayout spike;
    private FrameLayout bar;
    /**
     * Counts clicks on the menu item that host() adds; a tap on the send-money banner must raise
     * it to 1.
     */
    private int itemClicks;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before getMtAppInstance so the part is built for this test's
        // application and server URL.
        server = MtTestSupport.freshModuleAndServer();
        app = RuntimeEnvironment.getApplication();
        part = MtAppPart.getMtAppInstance(app);
        // Banner calls read the saved config, so setup runs the main looper until
        // restorePreviousConfig returns one.
        await(() -> part.restorePreviousConfig() != null);
        helper = new BannersHelper(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chatListBlackBannerIsShownClosedAndTapped() {
        View list = new View(app);
        // Before any seeding the chat-list banner is not due, so the list view comes back
        // unwrapped.
        assertSame(list, helper.showTinkoffBlackAssumption(list));
        seedBlackBanner();

        // Once the banner is due, the list is wrapped in a LinearLayout with the banner at index 0
        // and the list at index 1.
        LinearLayout wrapped = (LinearLayout) helper.showTinkoffBlackAssumption(list);
        assertEquals(2, wrapped.getChildCount());
        assertSame(list, wrapped.getChildAt(1));
        View closed = wrapped.getChildAt(0);
        // A second call while the banner is still due gives a second banner view, so one view can
        // test closing and the other tapping.
        View tapped = ((ViewGroup) helper.showTinkoffBlackAssumption(new View(app))).getChildAt(0);

        closed.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, closed.getVisibility());
        // Tapping hides the banner and opens the product screen; the helper holds the application
        // context, which needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        tapped.performClick();
        assertEquals(View.GONE, tapped.getVisibility());
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertTrue((product.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After the close and the tap the banner is no longer due, so a new list stays unwrapped.
        View later = new View(app);
        assertSame(later, helper.showTinkoffBlackAssumption(later));
    }

    @Test
    public void sendMoneyBannerAppearsOverTheMenuItemAndClicksIt() {
        // Two launches make the send-money banner due; resolveActionCountsRetiresAndResets shows
        // that one is not enough.
        launch(2);
        host();
        helper.showSendMoneyBannerAssumption(bar, () -> true);
        // The banner is not added at once; it appears only after the main looper has run for 300
        // ms.
        assertFalse(spike.hasTargetView());
        idle(300);

        OrangeBannerView banner = (OrangeBannerView) spike.getTargetView();
        // The banner's bottom sits arrowSize below the bar's top, so its arrow overlaps the bar.
        assertEquals(bar.getTop() + banner.getArrowSize(), banner.getBottom());
        // The tap lands 10 px inside the banner's top-left corner; the banner forwards it to the
        // menu item, then removes itself and is no longer due.
        tap(10, banner.getTop() + 10);
        assertEquals(1, itemClicks);
        assertFalse(spike.hasTargetView());
        assertNull(factory().getBanner(SEND_MONEY_BANNER_NAME));
    }

    @Test
    public void afterPaymentBannerShowsAndDismissesItself() {
        // The after-payment banner needs no launches and is attached straight away; 4000 ms of
        // looper time lets it dismiss itself and retire.
        host();
        helper.showTinkoffAfterPaymentAssumption(bar);
        assertTrue(spike.getTargetView() instanceof OrangeBannerView);
        idle(4000);
        assertFalse(spike.hasTargetView());
        assertNull(factory().getBanner(TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME));
    }

    @Test
    public void resolveActionCountsRetiresAndResets() {
        launch(1);
        assertNull(factory().getBanner(SEND_MONEY_BANNER_NAME));
        launch(1);
        assertNotNull(factory().getBanner(SEND_MONEY_BANNER_NAME));

        // The black banner is seeded after three launches have already run, so its countdown
        // starts at that point.
        seedBlackBanner();
        assertNotNull(factory().getBanner(TINKOFF_BLACK_ORIGINAL_BANNER_NAME));
        // no chat was opened in the launch at 0: the banner stays due
        launch(1);
        assertNotNull(factory().getBanner(TINKOFF_BLACK_ORIGINAL_BANNER_NAME));
        // REGISTER_TINKOFF_BLACK retires the black banner even though it is due.
        helper.resolveAction(BannersHelper.REGISTER_TINKOFF_BLACK);
        assertNull(factory().getBanner(TINKOFF_BLACK_ORIGINAL_BANNER_NAME));

        // NEW_VERSION clears the send-money state so its count restarts: two more launches make it
        // due again, while the retired black banner stays gone.
        helper.resolveAction(BannersHelper.NEW_VERSION);
        assertNull(factory().getBanner(SEND_MONEY_BANNER_NAME));
        launch(2);
        assertNotNull(factory().getBanner(SEND_MONEY_BANNER_NAME));
        assertNull(factory().getBanner(TINKOFF_BLACK_ORIGINAL_BANNER_NAME));
    }

    @Test
    public void bannerSpikeLayoutMeasuresAndPlacesChildrenAndTarget() {
        // With an exact 400x300 measure, a bottom-gravity child 50 high is placed at top 250 (300
        // - 50) and takes the full width of 400.
        BannerSpikeLayout layout = new BannerSpikeLayout(app);
        View child = new View(app);
        layout.addView(child, new FrameLayout.LayoutParams(-1, 50, Gravity.BOTTOM));
        measureAndLayout(layout);
        assertEquals(400, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
        assertEquals(250, child.getTop());
        assertEquals(400, child.getWidth());

        OrangeBannerView target = new OrangeBannerView(app);
        // With the child as anchor, the target takes the full width and its bottom lands at 250 +
        // arrowSize, the anchor's top plus the arrow.
        layout.setAnchor(child);
        layout.setTargetView(target);
        layout.requestLayout();
        measureAndLayout(layout);
        assertEquals(400, target.getWidth());
        assertEquals(250 + target.getArrowSize(), target.getBottom());
    }

    @Test
    public void withoutASavedConfigNoBannerShows() {
        // Clearing the "mt_app_part" preferences removes the saved config, so no banner shows even
        // after two launches.
        app.getSharedPreferences("mt_app_part", 0).edit().clear().commit();
        launch(2);
        View list = new View(app);
        assertSame(list, helper.showTinkoffBlackAssumption(list));
        host();
        helper.showTinkoffAfterPaymentAssumption(bar);
        assertFalse(spike.hasTargetView());
    }

    @Test
    public void anchorOutsideABannerSpikeLayoutGetsNoBannerAndKeepsItForLater() {
        // The anchor's parent is a plain FrameLayout, so no BannerSpikeLayout is found and nothing
        // is shown; after the after-payment banner's 4000 ms the banner is still due.
        FrameLayout plain = new FrameLayout(app);
        View anchor = new View(app);
        plain.addView(anchor);
        helper.showTinkoffAfterPaymentAssumption(anchor);
        idle(4000);
        assertNotNull(factory().getBanner(TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME));
    }

    @Test
    public void bannersDoNotStackOnOneLayout() {
        launch(2);
        host();
        helper.showTinkoffAfterPaymentAssumption(bar);
        View afterPayment = spike.getTargetView();
        // The after-payment banner already holds the layout's target, so the send-money request
        // 300 ms later leaves it in place.
        helper.showSendMoneyBannerAssumption(bar, () -> true);
        idle(300);
        assertSame(afterPayment, spike.getTargetView());
    }

    @Test
    public void chatWithoutSendMoneyStillSuppressesAfterPaymentUntilNextLaunch() {
        launch(2);
        host();
        // A supplier returning false stands for a chat without send-money: nothing is shown, yet
        // the after-payment banner is not due until one more launch.
        helper.showSendMoneyBannerAssumption(bar, () -> false);
        idle(300);
        assertFalse(spike.hasTargetView());
        assertNull(factory().getBanner(TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME));
        launch(1);
        assertNotNull(factory().getBanner(TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME));
    }

    @Test
    public void oldSessionRetiresSendMoneyAndHandsOverToBlack() {
        // A session id set and authorized before the launches counts as an earlier session; two
        // launches then retire send-money and make the black banner due without any close.
        part.setSessionId("earlier-session");
        part.setAuthorized(true);
        launch(2);
        assertNull(factory().getBanner(SEND_MONEY_BANNER_NAME));
        assertNotNull(factory().getBanner(TINKOFF_BLACK_ORIGINAL_BANNER_NAME));
    }

    /**
     * Closing the send-money banner seeds the black banner's countdown (chatList.launchesToShow = 2
     * in the server's config), which two launches run down.
     */
    private void seedBlackBanner() {
        // getBannerAnyway returns the banner even before any launch made it due, so onClose can
        // run without the banner ever being shown.
        factory().getBannerAnyway(SEND_MONEY_BANNER_NAME).onClose();
        launch(2);
    }

    private void launch(int times) {
        for (int i = 0; i < times; i++) {
            // Each call records one app launch.
            helper.resolveAction(BannersHelper.LAUNCH);
        }
    }

    private BannersFactory factory() {
        return new BannersFactory(app);
    }

    private void host() {
        // A real activity attaches the views to a window; the bar is full width, 100 high and at
        // the bottom, with a 100x100 item on its right.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        spike = new BannerSpikeLayout(activity);
        bar = new FrameLayout(activity);
        ActionBarMenuItem item = new ActionBarMenuItem(activity);
        item.setOnClickListener(v -> itemClicks++);
        bar.addView(item, new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT));
        spike.addView(bar, new FrameLayout.LayoutParams(-1, 100, Gravity.BOTTOM));
        activity.setContentView(spike);
        // Idling runs the layout passes, so the bar has its position before a banner is placed
        // against it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward, so delayed posts such as a banner's show and its
        // self-dismissal run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(float x, float y) {
        // DOWN and UP share one timestamp and are dispatched to the spike layout, which routes
        // them to the banner under the point.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            spike.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void measureAndLayout(View view) {
        // Exact 400x300 specs fix the sizes the layout test expects.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
    }
}
