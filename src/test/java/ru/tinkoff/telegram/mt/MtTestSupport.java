package ru.tinkoff.telegram.mt;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.utils.Analytics;
import stubs.server.StandInServer;

/**
 * Shared by the module's Robolectric tests: a fresh module per test and the stand-in server.
 */
public final class MtTestSupport {

    /**
     * Forgets the process-wide MtAppPart and Analytics (they outlive a test's application) and
     * starts a stand-in server that the module's API base URL points at.
     */
    public static StandInServer freshModuleAndServer() throws Exception {
        for (Class<?> singleton : new Class<?>[]{MtAppPart.class, Analytics.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StandInServer server = new StandInServer();
        System.setProperty(Glue.API_BASE_URL_PROPERTY, server.start(0));
        return server;
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
