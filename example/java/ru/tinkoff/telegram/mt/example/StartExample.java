/*
 * Runs one Robolectric test with native graphics that starts a local server and points the
 * module's API base URL at it. It then waits for the module's config and fires the banners' launch
 * action a configurable number of times. Next it opens the activity chosen by system property, or
 * a built chat-like host screen, renders its window to a PNG under target/screens and prints every
 * visible text. waitFor is used twice: first it polls for config readiness, then it only drains
 * the main looper after the screen is up. The server is stopped in finally, whatever fails before.
 */
package ru.tinkoff.telegram.mt.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.ActionBar.ActionBarMenuItem;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.banners.BannersHelper;
import ru.tinkoff.telegram.mt.base.ICondition;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.utils.Analytics;
import ru.tinkoff.telegram.mt.views.BannerSpikeLayout;
import stubs.server.StandInServer;

/**
 * The messenger's part, and no more: starts the stand-in server, lets the module start (MtAppPart and the
 * banners' launch action, -Dlaunches times), launches the screen named by -Dscreen (default: the promo screen;
 * "chat": a chat-like host screen that calls the banners) with the action -Daction, starts AppsFlyer for it,
 * renders it to target/screens/NAME.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Unless the value is "chat", it is taken as an activity class name; a name without a dot
        // is looked up in the ui.activities package.
        String screen = System.getProperty("screen", "ActivityMoneyTransfersPromo");
        StandInServer server = new StandInServer();
        // Port 0 lets the server pick any free port, and the URL it returns becomes the API base
        // URL property.
        System.setProperty(Glue.API_BASE_URL_PROPERTY, server.start(0));
        Glue.myPhone = System.getProperty("phone", "+79161234567");
        try {
            Application app = RuntimeEnvironment.getApplication();
            MtAppPart mtAppPart = MtAppPart.getMtAppInstance(app);
            // Blocks for at least 10 and at most 100 rounds, until the module reports its config
            // ready.
            waitFor(mtAppPart);
            BannersHelper banners = new BannersHelper(app);
            // Integer.getInteger gives 1 when the property is missing or not a number; zero or a
            // negative value means no launch action at all.
            for (int i = Integer.getInteger("launches", 1); i > 0; i--) {
                banners.resolveAction(BannersHelper.LAUNCH);
            }

            // The plain Activity class marks the chat screen; the checks below and the file name
            // depend on it staying exactly Activity.class.
            Class<? extends Activity> cls = Activity.class;
            if (!"chat".equals(screen)) {
                String name = screen.contains(".") ? screen : "ru.tinkoff.telegram.mt.ui.activities." + screen;
                // Throws ClassNotFoundException for an unknown name and ClassCastException if the
                // class is not an Activity.
                cls = Class.forName(name).asSubclass(Activity.class);
            }
            // Without -Daction the action is null.
            Intent intent = new Intent(app, cls).setAction(System.getProperty("action"));
            // setup drives the activity through create, start and resume, and visible attaches its
            // window so the decor view is laid out with a size to draw.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Only log calls made from here on are printed to standard output.
            ShadowLog.stream = System.out;
            Analytics.getInstance(activity).initAppsFlyer(activity, false);
            if (cls == Activity.class) {
                // The chat content is set after setup, replacing the empty Activity's window
                // content.
                showChat(activity, banners);
            }
            // With null, exactly 10 rounds run, about half a second of sleeping plus looper
            // idling.
            waitFor(null);

            View root = activity.getWindow().getDecorView();
            // Uses the laid-out decor size; a zero width or height would make createBitmap throw
            // IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String shown = cls == Activity.class ? "chat" : cls.getSimpleName();
            File out = new File("target/screens/" + shown + ".png");
            // Creates target/screens relative to the working directory; an existing directory is
            // fine.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen " + shown + " rendered to " + out.getAbsolutePath());
            printTexts(root);
        } finally {
            // Runs even when loading, rendering or writing fails, so the server never outlives the
            // test.
            server.stop();
        }
    }

    /**
     * The host's chat screen: the chat list, wrapped by the black banner when it is due, and a bottom bar whose
     * menu item is the send-money banner's anchor, all in a BannerSpikeLayout.
     */
    private static void showChat(Activity activity, BannersHelper banners) {
        // Static sample rows; only their texts appear in the printed output.
        LinearLayout chats = new LinearLayout(activity);
        chats.setOrientation(LinearLayout.VERTICAL);
        for (String chat : new String[]{"Alice: See you at six", "Bob: Thanks for lunch!", "Carol: Photo"}) {
            TextView row = new TextView(activity);
            row.setText(chat);
            row.setPadding(24, 24, 24, 24);
            chats.addView(row);
        }
        FrameLayout bar = new FrameLayout(activity);
        bar.setBackgroundColor(Color.LTGRAY);
        // The bar holding this item, not the item itself, is what showSendMoneyBannerAssumption
        // receives below.
        final ActionBarMenuItem item = new ActionBarMenuItem(activity);
        item.setBackgroundColor(Color.DKGRAY);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Host: the send-money menu item was clicked");
            }
        });
        // A fixed 96 by 96 pixel square pinned to the right edge of the bar.
        bar.addView(item, new FrameLayout.LayoutParams(96, 96, Gravity.RIGHT));
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The view returned for the chat list takes the list's place; height 0 with weight 1 makes
        // it fill all space above the 96-pixel bar, and -1 is MATCH_PARENT.
        column.addView(banners.showTinkoffBlackAssumption(chats), new LinearLayout.LayoutParams(-1, 0, 1f));
        column.addView(bar, new LinearLayout.LayoutParams(-1, 96));
        // A BannerSpikeLayout is the root of the content view and wraps the whole column.
        BannerSpikeLayout spike = new BannerSpikeLayout(activity);
        spike.addView(column);
        activity.setContentView(spike);
        // Called after setContentView, so the bar is already in the window; the condition always
        // returns true.
        banners.showSendMoneyBannerAssumption(bar, new ICondition() {
            @Override
            public boolean condition() {
                return true;
            }
        });
    }

    /** Lets background requests finish and their results reach the main thread. */
    private static void waitFor(MtAppPart mtAppPart) throws InterruptedException {
        // The first 10 rounds always run, and later rounds continue only while a non-null part is
        // not ready, with 100 rounds as the cap. For example, config ready after 3 rounds still
        // gives 10 rounds, and config never ready gives 100, about 5 seconds of sleep.
        for (int i = 0; i < 100 && (i < 10 || (mtAppPart != null && !mtAppPart.isConfigReady())); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Walks the tree depth first. An invisible or gone view skips its whole subtree, and a
     * TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
