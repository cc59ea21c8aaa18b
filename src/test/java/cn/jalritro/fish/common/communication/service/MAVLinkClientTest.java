/*
 * Checks that switching the MAVLink client's simulated run on twice and then off leaves no
 * simulation thread alive. Live simulation threads are found by scanning every thread in the JVM,
 * so a thread spawned by the second start is counted too.
 */
package cn.jalritro.fish.common.communication.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.fragment.SettingFragment;

/** The MAVLink client's simulated run. */
@RunWith(RobolectricTestRunner.class)
public class MAVLinkClientTest {
    /**
     * Counts threads that are SimulationRun instances and still alive; threads that have ended
     * drop out, so zero means each started run has finished.
     */
    private static long simulations() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof MAVLinkClient.SimulationRun && t.isAlive()).count();
    }

    @Test
    public void simulationStartedTwiceStopsWhenTurnedOff() throws Exception {
        // The client is the one the application holds, not a new instance.
        MAVLinkClient client = ((MyApplication) RuntimeEnvironment.getApplication()).MAVFishClient;
        // the MAVLink service bound
        shadowOf(Looper.getMainLooper()).idle();
        try {
            SettingFragment.isRun = true;
            client.setModeRun(true);
            client.setModeRun(true);
        } finally {
            SettingFragment.isRun = false;
            // The flag and the mode are both reset in finally, so a failed start cannot leave a
            // run going into later tests.
            client.setModeRun(false);
        }
        // a cycle takes about 875 ms
        Host.waitFor("every simulation stopped", () -> simulations() == 0, 3000);
    }
}
