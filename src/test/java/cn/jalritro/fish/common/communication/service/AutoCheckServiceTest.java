/*
 * Checks that an auto check service created after an earlier instance was created and destroyed
 * still sends a packet when a stick's RC input sits off centre. The drone's output stream is a
 * stub whose only effect is to count down a latch on each packet. The latch opening within five
 * seconds therefore shows that the second service reached its sending step.
 */
package cn.jalritro.fish.common.communication.service;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.MAVLink.Messages.MAVLinkPacket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jalritro.fish.tool.AllTool;

/** The auto boat's stick centring. */
@RunWith(RobolectricTestRunner.class)
public class AutoCheckServiceTest {
    @Test
    public void serviceStartedAgainStillCentresTheSticks() throws Exception {
        // Boat type "3" is stored before AllTool is initialised, so the tool reads it during init.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_boat_type", "3").commit();
        AllTool.getIntance().init(RuntimeEnvironment.getApplication());
        CountDownLatch sent = new CountDownLatch(1);
        Drone drone = new Drone(new MAVLinkStreams.MAVLinkOutputStream() {
            public void sendMavPacket(MAVLinkPacket packet) { sent.countDown(); }
            public boolean isConnected() { return true; }
            public void queryConnectionState() { }
            public void toggleConnectionState() { }
            public void setModeRun(boolean modeRun) { }
        }, System::currentTimeMillis, new DroneInterfaces.Handler() {
            public void removeCallbacks(Runnable r) { }
            public void postDelayed(Runnable r, long delay) { }
        }, null);
        // the stick off centre
        drone.RC.in[0] = 1600;

        // The first service is created and destroyed at once, so the second starts after a full
        // stop of the first.
        Robolectric.buildService(AutoCheckService.class).create().destroy();
        AutoCheckService again = Robolectric.buildService(AutoCheckService.class).create().get();
        // The drone is handed over only after create, so the service must pick it up while running
        // rather than at start.
        again.drone = drone;
        try {
            assertTrue(sent.await(5, TimeUnit.SECONDS));
        } finally {
            // onDestroy runs in finally so the second service stops even when the wait times out.
            again.onDestroy();
        }
    }
}
