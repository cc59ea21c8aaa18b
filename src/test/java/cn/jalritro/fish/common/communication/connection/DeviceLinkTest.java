/*
 * Checks every connect path of the app's connection classes against a Device on loopback. setUp
 * starts the device, publishes its port under standin.device.port, stores the boat address and
 * makes one nested Host that every connection reports to. Callbacks push messages and markers into
 * a queue, and next() waits on it with a 10 s deadline, dropping items until one of the wanted
 * type passes the check. tearDown stops the device and closes each thread the test put in
 * connections, so a test must assign that array before starting its threads.
 */
package cn.jalritro.fish.common.communication.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.MAVLink.Messages.ardupilotmega.msg_param_set;
import com.MAVLink.Messages.ardupilotmega.msg_param_value;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jalritro.fish.common.communication.WifiUtils;
import cn.jalritro.fish.common.communication.connectionfish.FishMsgConnection;
import cn.jalritro.fish.common.communication.connectionfish.FishUDPConnection;
import standin.Device;
import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;
import xsc.cn.fishmsg.entity.rev.GainAndMHzRevMsg;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.GainSendMsg;

/**
 * Each connect path of the app's connection classes against the device stand-in on loopback: the
 * boat's heartbeat arrives, a parameter write comes back confirmed, the sonar's frames and acks
 * arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * Given both to pairBoat and to pref_bluetooth_device_address, so the two agree.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** The app side: the context that each connection class takes as its listener. */
    static class Host extends ContextWrapper implements MAVLinkConnection.MavLinkConnectionListener,
            FishMsgConnection.FishMsgConnectionListener {
        /**
         * Callbacks run on connection threads; the blocking queue lets the test thread wait for
         * them. Items are messages, the strings "connect" and "error", and match codes as Integer.
         */
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

        Host(Context base) {
            super(base);
        }

        public void onReceiveMessage(ReceiveMsg msg) { got.add(msg); }
        public void onReceiveMessage(MAVLinkMessage msg) { got.add(msg); }
        public void onConnect() { got.add("connect"); }
        /**
         * onDisconnect and onSign record nothing, so no test can wait for them.
         */
        public void onDisconnect() { }
        public void onComError() { got.add("error"); }
        public void onReceiveMatchInfo(int cmd) { got.add(cmd); }
        public void onSign(int var) { }

        /** The next item of that type that passes the check, within 10 s. */
        <T> T next(Class<T> type, Predicate<T> check) throws InterruptedException {
            // One deadline covers all polls; once it passes, poll returns null on an empty queue
            // and the loop ends in an AssertionError. Items that fail the check are dropped, not
            // put back.
            long end = System.currentTimeMillis() + 10000;
            for (Object o; (o = got.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (type.isInstance(o) && check.test(type.cast(o))) {
                    return type.cast(o);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    private Application app;
    private Device device;
    private Host host;
    /**
     * Empty by default so tearDown has nothing to close when a test fails before assigning it.
     */
    private Thread[] connections = {};

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The Wi-Fi and BLE singletons are initialised before any connection class uses them.
        WifiUtils.getInstance().init(app);
        BleManager.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_bluetooth_device_address", ADDRESS).commit();
        // A boat position for the device to report.
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.6, 114.0);
        device.start();
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        host = new Host(app);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a test that sets it does not affect the next one.
        System.clearProperty("standin.device.rejectMtu");
        device.stop();
        for (Thread c : connections) {
            if (c instanceof MAVLinkConnection) {
                ((MAVLinkConnection) c).closeConnection();
            } else {
                ((FishMsgConnection) c).closeConnection();
            }
        }
    }

    private void checkParameterWrite(MAVLinkConnection c, float value) throws Exception {
        // The first heartbeat must carry custom_mode 0 before the write is sent.
        assertEquals(0, host.next(msg_heartbeat.class, m -> true).custom_mode);
        msg_param_set set = new msg_param_set();
        set.param_id = "WP_RADIUS";
        set.param_value = value;
        set.target_system = 1;
        c.sendMavPacket(set.pack());
        // The write counts as confirmed when a param_value with the same id and exact value
        // arrives; small whole floats compare exactly.
        host.next(msg_param_value.class, m -> m.param_id.equals("WP_RADIUS") && m.param_value == value);
    }

    @Test
    public void wifiCarriesTheBoatAndItsSonar() throws Exception {
        UDPConnection boat = new UDPConnection(host);
        FishUDPConnection sonar = new FishUDPConnection(host);
        connections = new Thread[]{boat, sonar};
        boat.start();
        sonar.start();
        checkParameterWrite(boat, 3);
        // A sonar frame with rangeV 1, then a gain write answered with data 254.
        host.next(FishDataRevMsg.class, m -> m.rangeV == 1);
        sonar.sendMsg(new GainSendMsg((short) 7).getBytes());
        host.next(GainAndMHzRevMsg.class, m -> m.data == 254);
    }

    @Test
    public void wifiClosedWhileWaitingHoldsNoMulticastLock() throws Exception {
        // With the device stopped no datagram arrives, so both threads keep waiting.
        device.stop();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        UDPConnection boat = new UDPConnection(host);
        FishUDPConnection sonar = new FishUDPConnection(host);
        connections = new Thread[]{boat, sonar};
        boat.start();
        sonar.start();
        // both wait for a datagram, each holding its lock
        cn.jalritro.fish.common.Host.waitFor("both locks held", () -> shadowOf(wifi).getActiveLockCount() == 2, 10000);
        boat.closeConnection();
        sonar.closeConnection();
        // join is bounded so a thread that never ends cannot hang the test; afterwards no lock may
        // remain.
        boat.join(5000);
        sonar.join(5000);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void bluetoothCarriesTheBoat() throws Exception {
        BluetoothConnection c = new BluetoothConnection(host);
        connections = new Thread[]{c};
        c.start();
        // The "connect" marker comes before the parameter check.
        host.next(String.class, "connect"::equals);
        checkParameterWrite(c, 4);
    }

    @Test
    public void bluetoothWithoutTheDeviceFailsToConnect() throws Exception {
        // With no device the connection reports "error" through onComError.
        device.stop();
        BluetoothConnection c = new BluetoothConnection(host);
        connections = new Thread[]{c};
        c.start();
        host.next(String.class, "error"::equals);
    }

    @Test
    public void bluetoothUdpCarriesBoatSonarAndMatch() throws Exception {
        // The boat's GATT service, as the phone's BLE stack would discover it on the device.
        cn.jalritro.fish.common.Host.pairBoat(ADDRESS);
        BluetoothUDPConnection c = new BluetoothUDPConnection(host);
        connections = new Thread[]{c};
        c.start();
        checkParameterWrite(c, 5);
        host.next(FishDataRevMsg.class, m -> true);
        c.sendFishBuffer(new GainSendMsg((short) 2).getBytes());
        host.next(GainAndMHzRevMsg.class, m -> m.data == 254);
        // Waits until infos[2] has its device, before a match buffer is sent through it.
        while (c.infos[2].mybleDevice == null) {
            Thread.sleep(50);
        }
        c.sendMatchBuffer("match=1".getBytes());
        // The match reply reaches onReceiveMatchInfo as 3.
        assertTrue(host.next(Integer.class, v -> true) == 3);
    }

    @Test
    public void bluetoothUdpClosedLetsTheDeviceGo() throws Exception {
        cn.jalritro.fish.common.Host.pairBoat(ADDRESS);
        BluetoothUDPConnection c = new BluetoothUDPConnection(host);
        connections = new Thread[]{c};
        c.start();
        while (c.infos[2].mybleDevice == null) {
            Thread.sleep(50);
        }
        c.closeConnection();
        BleDevice boat = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        // After closing, BleManager holds no GATT connection for the boat.
        assertNull(BleManager.getInstance().getBluetoothGatt(boat));
    }

    @Test
    public void bluetoothUdpCarriesTheBoatWhenTheDeviceRejectsTheMtu() throws Exception {
        // The device turns down the MTU request; the link must still carry the boat.
        System.setProperty("standin.device.rejectMtu", "true");
        cn.jalritro.fish.common.Host.pairBoat(ADDRESS);
        BluetoothUDPConnection c = new BluetoothUDPConnection(host);
        connections = new Thread[]{c};
        c.start();
        checkParameterWrite(c, 6);
    }
}
