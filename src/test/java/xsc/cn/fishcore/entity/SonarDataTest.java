/*
 * Checks what FishDrone keeps from sonar messages: a system info message leaves its version array
 * as it came, and a copy of the fish data keeps its own fish after the original takes a new frame.
 */
package xsc.cn.fishcore.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.handle.FishMsgHandler;
import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;
import xsc.cn.fishmsg.entity.rev.SystemInfoRevMsg;

/** What the sonar's messages leave in the model. */
@RunWith(RobolectricTestRunner.class)
public class SonarDataTest {

    private static FishDataRevMsg frame() {
        FishDataRevMsg m = new FishDataRevMsg();
        m.deepVal = 6f;
        m.solution = 0.0375f;
        return m;
    }

    @Test
    public void systemInfoKeepsTheReceivedVersions() {
        FishDrone drone = new FishDrone(null);
        SystemInfoRevMsg m = new SystemInfoRevMsg();
        m.sdatas = new short[]{1, 2, 3, 4};
        new FishMsgHandler(drone).receiveData(m);
        assertArrayEquals(new short[]{1, 2, 3, 4}, m.sdatas);
    }

    @Test
    public void aCloneKeepsItsFishWhenTheNextFrameArrives() {
        FishDrone drone = new FishDrone(null);
        FishDataRevMsg m = frame();
        for (int i = 100; i < 105; i++) {
            // Sample index 100 times the 0.0375 m resolution gives the 3.75 m depth.
            m.datas[i] = (byte) 200; // a fish at 3.75 m
        }
        drone.fishData.setFishData(m);
        FishData copy = drone.fishData.clone();
        // A frame with no echoes replaces the original's data; the copy's single fish must survive
        // it.
        drone.fishData.setFishData(frame());
        assertEquals(1, copy.mapFishSign.size());
        assertEquals(3.75f, copy.mapFishSign.firstKey(), 1e-4);
    }
}
