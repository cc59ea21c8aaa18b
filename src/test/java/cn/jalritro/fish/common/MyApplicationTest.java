/*
 * Robolectric tests of the application's draw thread and Wi-Fi checker. A parked draw thread must
 * wake for a newly set listener. Taking the Wi-Fi guide twice must add one live checker thread.
 * Clearing the check interface after the permission check is queued must not crash when the main
 * looper runs it. Checker threads are counted across the JVM, and the helper waits poll real time
 * without idling the looper.
 */
package cn.jalritro.fish.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jalritro.fish.tool.AllTool;

/** The application's draw thread and its Wi-Fi checker. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) Host.app();
        // the MAVLink service bound
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for the condition; unlike Host.waitFor it leaves the main looper alone, so a queued check stays queued. */
    private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Counts every live ConnectManager thread in the JVM, so a test measures the change from a
     * count taken before it acts.
     */
    private static long checkers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof MyApplication.ConnectManager && t.isAlive()).count();
    }

    /** The app in Wi-Fi mode, as the guide leaves it. */
    private void wifiGuide() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_connect_method", "1").commit();
        AllTool.getIntance().init(app);
        app.initGuide();
    }

    @Test
    public void drawThreadParkedWithOneListenerWakesForTheNext() throws Exception {
        app.setOnDrawListener(() -> { });
        await("the draw thread parked", () -> app.dataThread.getState() == Thread.State.WAITING);
        CountDownLatch drawn = new CountDownLatch(1);
        app.setOnDrawListener(drawn::countDown);
        // Marked connected around notifyFish and reset before the assertion, so a failed wait does
        // not leave it set.
        app.MAVFishClient.service.isConnect = true;
        app.notifyFish();
        boolean woke = drawn.await(5, TimeUnit.SECONDS);
        app.MAVFishClient.service.isConnect = false;
        assertTrue(woke);
    }

    @Test
    public void guideTakenTwiceRunsOneWifiChecker() {
        long before = checkers();
        wifiGuide();
        app.initGuide();
        // The second initGuide must not start another checker: exactly one more thread than
        // before.
        assertEquals(1, checkers() - before);
    }

    @Test
    public void checkClearedAfterTheCheckerAskedDoesNotCrash() throws Exception {
        wifiGuide();
        app.setCheckInterface(new CheckInterface() {
            public boolean checkPermission() { return true; }
            public boolean checkWifiName() { return true; }
        });
        // Waits until the permission-check message is queued, then clears the interface before the
        // looper delivers it.
        await("the permission check asked", () -> app.handler.hasMessages(MyApplication.CheckPermission));
        app.setCheckInterface(null);
        // Delivers the queued check with no interface; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
