package ru.tinkoff.telegram.mt.example;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.banners.BannersHelper;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import stubs.server.StandInServer;

/**
 * The messenger's part, and no more: starts the stand-in server, lets the module start (MtAppPart and the
 * banners' launch action), launches the screen named by -Dscreen (default: the promo screen), renders it to
 * target/screens/NAME.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "ActivityMoneyTransfersPromo");
        StandInServer server = new StandInServer();
        System.setProperty(Glue.API_BASE_URL_PROPERTY, server.start(0));
        Glue.myPhone = System.getProperty("phone", "+79161234567");
        try {
            Application app = RuntimeEnvironment.getApplication();
            MtAppPart mtAppPart = MtAppPart.getMtAppInstance(app);
            new BannersHelper(app).resolveAction(BannersHelper.LAUNCH);
            waitFor(mtAppPart);

            String name = screen.contains(".") ? screen : "ru.tinkoff.telegram.mt.ui.activities." + screen;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(cls).setup().visible().get();
            waitFor(null);

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + cls.getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen " + cls.getSimpleName() + " rendered to " + out.getAbsolutePath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /** Lets background requests finish and their results reach the main thread. */
    private static void waitFor(MtAppPart mtAppPart) throws InterruptedException {
        for (int i = 0; i < 100 && (i < 10 || (mtAppPart != null && !mtAppPart.isConfigReady())); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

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
