/*
 * Feeds sonar messages to a FishMsgHandler and idles Robolectric's main looper to check the
 * heartbeat events a FishDrone fires: first on the opening message, a timeout after silence, and
 * restored on the next message.
 */
package xsc.cn.fishcore.entity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces.FishDroneEventsType;
import xsc.cn.fishcore.drone.FishDroneInterfaces.FishOnDroneListener;
import xsc.cn.fishcore.handle.FishMsgHandler;
import xsc.cn.fishmsg.entity.rev.GainAndMHzRevMsg;

/** Received sonar messages as heartbeats: first, timeout after silence, restored. */
@RunWith(RobolectricTestRunner.class)
public class FishMsgHeartBeatTest {

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void heartbeatEventsFireInOrder() {
        FishDrone drone = new FishDrone(null);
        FishMsgHandler handler = new FishMsgHandler(drone);
        List<FishDroneEventsType> events = new ArrayList<>();
        // removes itself while the first event is being sent; the listener after it must still get it
        drone.events.addDroneListener(new FishOnDroneListener() {
            @Override
            public void onDroneEvent(FishDroneEventsType event, FishDrone d) {
                drone.events.removeDroneListener(this);
            }
        });
        drone.events.addDroneListener((event, d) -> events.add(event));

        handler.receiveData(new GainAndMHzRevMsg());
        // Each wait stays 1000 ms under TIMEOUT with a message between them, and no timeout may
        // fire during either.
        idle(FishMsgHeartBeat.TIMEOUT - 1000);
        handler.receiveData(new GainAndMHzRevMsg());
        idle(FishMsgHeartBeat.TIMEOUT - 1000);
        assertEquals(Arrays.asList(FishDroneEventsType.HEARTBEAT_FIRST), events);

        // A silence of twice TIMEOUT yields exactly one HEARTBEAT_TIMEOUT.
        idle(2 * FishMsgHeartBeat.TIMEOUT);
        handler.receiveData(new GainAndMHzRevMsg());
        // Only the first of the two messages after the timeout brings HEARTBEAT_RESTORED; the
        // second adds nothing.
        handler.receiveData(new GainAndMHzRevMsg());
        assertEquals(Arrays.asList(FishDroneEventsType.HEARTBEAT_FIRST, FishDroneEventsType.HEARTBEAT_TIMEOUT,
                FishDroneEventsType.HEARTBEAT_RESTORED), events);
    }
}
