/*
 * Builds a Drone on a stub link that stores every outgoing packet, a clock, and a handler that
 * posts to Robolectric's main looper, with a MavLinkMsgHandler feeding it. Incoming messages are
 * packed, encoded and parsed back byte by byte before the handler sees them, and each event the
 * drone fires is recorded. Blocking commands run on a single worker thread while the test thread
 * waits for their packet, answers as the boat and then reads the future. Delayed work such as
 * heartbeat timeouts advances only when the test idles the main looper.
 */
package org.britevel.core.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.MAVLink.Parser;
import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.ardupilotmega.msg_fish_data;
import com.MAVLink.Messages.ardupilotmega.msg_gps_raw_int;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.MAVLink.Messages.ardupilotmega.msg_mission_ack;
import com.MAVLink.Messages.ardupilotmega.msg_mission_item;
import com.MAVLink.Messages.ardupilotmega.msg_param_set;
import com.MAVLink.Messages.ardupilotmega.msg_param_value;
import com.MAVLink.Messages.ardupilotmega.msg_rc_channels_raw;
import com.MAVLink.Messages.ardupilotmega.msg_sys_status;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.MAVLink.MavLinkMsgHandler;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drone model as MyApplication joins it: messages from the boat, parsed from their bytes,
 * become state and events; commands go out on the link and wait for the boat's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneTest {
    /**
     * Copy-on-write because the worker thread adds packets while the test thread iterates over
     * them in awaitSent.
     */
    private final List<MAVLinkPacket> sent = new CopyOnWriteArrayList<>();
    private final List<DroneEventsType> events = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * One parser for the whole test, since it keeps its partial frame from one byte to the next.
     */
    private final Parser parser = new Parser();
    private Drone drone;
    private MavLinkMsgHandler msgHandler;

    @Before
    public void setUp() {
        MAVLinkStreams.MAVLinkOutputStream link = new MAVLinkStreams.MAVLinkOutputStream() {
            public void sendMavPacket(MAVLinkPacket packet) { sent.add(packet); }
            public boolean isConnected() { return true; }
            public void queryConnectionState() { }
            public void toggleConnectionState() { }
            public void setModeRun(boolean modeRun) { }
        };
        // Delayed work posted here runs only when the test idles the main looper, so heartbeat
        // timeouts follow the test's idleFor calls.
        Handler main = new Handler(Looper.getMainLooper());
        drone = new Drone(link, System::currentTimeMillis, new DroneInterfaces.Handler() {
            public void removeCallbacks(Runnable r) { main.removeCallbacks(r); }
            public void postDelayed(Runnable r, long delay) { main.postDelayed(r, delay); }
        }, null);
        msgHandler = new MavLinkMsgHandler(drone);
        drone.events.addDroneListener((event, d) -> events.add(event));
    }

    /**
     * Sends a message through the same encode and parse path as link bytes, and hands each
     * completed packet to the handler on the calling thread.
     */
    private void receive(MAVLinkMessage msg) {
        for (byte b : msg.pack().encodePacket()) {
            MAVLinkPacket packet = parser.mavlink_parse_char(b & 0xFF);
            if (packet != null) msgHandler.receiveData(packet.unpack());
        }
    }

    /** Waits for the worker's command to go out, and decodes it. */
    private MAVLinkMessage awaitSent(int msgid) throws InterruptedException {
        // Polls up to 2000 times with 1 ms sleeps, about two seconds, before giving up.
        for (int i = 0; i < 2000; i++) {
            for (MAVLinkPacket packet : sent) if (packet.msgid == msgid) return packet.unpack();
            Thread.sleep(1);
        }
        throw new AssertionError("nothing sent with id " + msgid);
    }

    private static msg_heartbeat heartbeat(int type, int mode) {
        msg_heartbeat msg = new msg_heartbeat();
        msg.type = type;
        msg.custom_mode = mode;
        return msg;
    }

    @Test
    public void boatMessagesBecomeStateAndEvents() {
        receive(heartbeat(6, 0)); // a ground station's: ignored
        assertEquals(ApmModes.UNKNOWN, drone.state.getMode());
        // Two heartbeats in the same mode: the counts below show that the repeat fires neither
        // HEARTBEAT_FIRST nor MODE again.
        receive(heartbeat(10, 10));
        receive(heartbeat(10, 10));
        assertEquals(ApmModes.ROVER_AUTO, drone.state.getMode());
        assertEquals(1, Collections.frequency(events, DroneEventsType.HEARTBEAT_FIRST));
        assertEquals(1, Collections.frequency(events, DroneEventsType.MODE));
        assertTrue(sent.stream().anyMatch(p -> p.msgid == 66)); // stream rates asked for

        msg_sys_status status = new msg_sys_status();
        // Expected as millivolts: 12600 / 1000 = 12.6 V.
        status.voltage_battery = 12600;
        receive(status);
        assertEquals(12.6, drone.battery.getBattVolt(), 1e-9);

        msg_gps_raw_int gps = new msg_gps_raw_int();
        // Coordinates arrive scaled by 10^7: 301234567 becomes 30.1234567 degrees.
        gps.lat = 301234567;
        gps.lon = -1201234567;
        gps.fix_type = 3;
        gps.satellites_visible = 9;
        receive(gps);
        assertEquals(30.1234567, drone.GPS.getPosition().getLat(), 1e-9);
        assertEquals(-120.1234567, drone.GPS.getPosition().getLng(), 1e-9);
        assertEquals("3D", drone.GPS.getFixType());
        assertEquals(9, drone.GPS.getSatCount());

        msg_rc_channels_raw rc = new msg_rc_channels_raw();
        rc.chan_raw[0] = 1100;
        // 40000 must be stored unchanged in the eighth channel.
        rc.chan_raw[7] = 40000;
        receive(rc);
        assertEquals(1100, drone.RC.in[0]);
        assertEquals(40000, drone.RC.in[7]);
        assertTrue(events.containsAll(List.of(DroneEventsType.BATTERY, DroneEventsType.GPS, DroneEventsType.RC_IN,
                DroneEventsType.RADIO)));

        // No timeout after 4 seconds of looper time but one by 5, so the limit lies between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(events.contains(DroneEventsType.HEARTBEAT_TIMEOUT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.containsAll(List.of(DroneEventsType.HEARTBEAT_TIMEOUT, DroneEventsType.HEARTBEATLOST)));
        // One heartbeat after the loss brings HEARTBEAT_RESTORED, while HEARTBEAT_FIRST stays at a
        // single event.
        receive(heartbeat(10, 10));
        assertTrue(events.contains(DroneEventsType.HEARTBEAT_RESTORED));
        assertEquals(1, Collections.frequency(events, DroneEventsType.HEARTBEAT_FIRST));
    }

    @Test
    public void lostPacketsAreTheSequenceNumbersSkipped() {
        // After 13 the skipped numbers are 11 and 12, and 33 matches one received against two lost
        // as a whole percentage.
        drone.radioOther.setPacketSeq(10, 0);
        drone.radioOther.setPacketSeq(10, 0); // the radio's heartbeat
        drone.radioOther.setPacketSeq(13, 1); // 11 and 12 lost
        assertEquals(33, drone.radioOther.getRadioRssi());
        // After 255 the sequence wraps, so 5 skips 0 to 4; with 2 received and 7 lost, 2 / 9 gives
        // 22.
        drone.radioOther.setPacketSeq(255, 0);
        drone.radioOther.setPacketSeq(5, 1); // 0 to 4 lost
        assertEquals(22, drone.radioOther.getRadioRssi()); // 2 received, 7 lost
    }

    @Test
    public void fishAMetreApartAreBothKept() {
        msg_fish_data frame = new msg_fish_data();
        frame.deep = 69; // 6.9 m
        frame.solu = 5; // 0.05 m bins
        frame.end_val[0] = 13; // surface echo
        frame.start_val[1] = 130; // bottom echo
        frame.end_val[1] = 160;
        receive(frame);
        // The same message is sent again with two more echoes added; only these two become fish,
        // at 30 × 0.05 = 1.5 m and 50 × 0.05 = 2.5 m.
        frame.start_val[2] = 30; // fish at 1.5 m
        frame.end_val[2] = 32;
        frame.start_val[3] = 50; // fish at 2.5 m
        frame.end_val[3] = 52;
        receive(frame);
        assertEquals(List.of(1.5f, 2.5f), List.copyOf(drone.fishData.fish));
    }

    private msg_mission_ack missionAck(int type) {
        msg_mission_ack ack = new msg_mission_ack();
        ack.type = type;
        return ack;
    }

    @Test
    public void gotoSucceedsOnlyOnTheBoatsAcceptance() throws Exception {
        // gotoHere blocks until the boat answers, so it runs on the worker while this thread plays
        // the boat.
        Future<Boolean> go = worker.submit(() -> drone.home.gotoHere(30.5, 120.25, -1, 3));
        msg_mission_item item = (msg_mission_item) awaitSent(msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM);
        assertEquals(2, item.current);
        assertEquals(30.5f, item.x, 0);
        assertEquals(120.25f, item.y, 0);
        // Still waiting: the mission item is out but no ack has arrived.
        assertFalse(go.isDone());
        // Ack type 0 accepts the item, completing the call with true and storing the point number
        // passed in.
        receive(missionAck(0));
        assertTrue(go.get());
        assertEquals(3, drone.home.pointNum);
        assertTrue(events.contains(DroneEventsType.SET_SUCCESS));

        // Cleared so awaitSent finds the new mission item, not the one already answered.
        sent.clear();
        go = worker.submit(() -> drone.home.gotoHere(30.5, 120.25, -1, 4));
        awaitSent(msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM);
        receive(missionAck(1)); // MAV_MISSION_ERROR
        assertFalse(go.get());
        assertTrue(events.contains(DroneEventsType.SET_FAIL));
    }

    private void echo(String name, float value) {
        msg_param_value msg = new msg_param_value();
        msg.param_id = name;
        msg.param_value = value;
        receive(msg);
    }

    @Test
    public void parameterWriteIsConfirmedByTheBoatsEcho() throws Exception {
        // The write waits for a PARAM_VALUE echo, so it runs on the worker.
        Future<Boolean> write = worker.submit(() -> drone.parameters.writeParameterTry("WP_RADIUS", 2));
        msg_param_set set = (msg_param_set) awaitSent(msg_param_set.MAVLINK_MSG_ID_PARAM_SET);
        assertEquals("WP_RADIUS", set.param_id);
        assertEquals(2f, set.param_value, 0);
        // An echo for another name is stored but leaves the write waiting.
        echo("SPEED2THR_P", 0.45f);
        assertFalse(write.isDone());
        echo("WP_RADIUS", 2);
        assertTrue(write.get());
        // Stored values read back as text without a trailing .0, so 2 becomes "2".
        assertEquals("2", drone.parameters.getParamter("WP_RADIUS").getValue());
        assertEquals("0.45", drone.parameters.getParamter("SPEED2THR_P").getValue());
        assertTrue(events.contains(DroneEventsType.PARAMETER));

        sent.clear();
        write = worker.submit(() -> drone.parameters.writeParameterTry("WP_RADIUS", 3));
        awaitSent(msg_param_set.MAVLINK_MSG_ID_PARAM_SET);
        echo("WP_RADIUS", 2); // the boat kept its value
        assertFalse(write.get());

        // On the main thread, which delivers the echoes, it only sends.
        sent.clear();
        // Returns false at once after sending a single packet.
        assertFalse(drone.parameters.writeParameterTry("RC1_MIN", 1000));
        assertEquals(1, sent.size());
    }
}
