package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.view.DialogBulider;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;

import org.britevel.core.drone.Drone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/**
 * The main screen's link to the boat, over each connect type, against the device stand-in on
 * loopback: connected, the first heartbeat's parameter check (the boat's cruise throttle shown),
 * the sonar's frames, a write from the parameter drawer, a go-to with the dialog's choices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ConnectTest {
    private static final String BOAT_ADDRESS = "00:11:22:33:44:55";
    private Device device;
    private MyApplication app;
    private ContentActivity main;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) Host.app();
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.6, 114.0);
        device.start();
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        Host.grantAndLocate();
        Host.wifi("\"JALRITRO-boat\"");
        Host.pairBoat(BOAT_ADDRESS);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** The main screen of a process started with these stored choices, and a boat of that type. */
    private void open(String fish, String boatType, String connectMethod) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("pref_boat_fish", fish).putString("pref_boat_type", boatType)
                .putString("pref_connect_method", connectMethod).commit();
        AllTool.getIntance().init(app);
        app.initGuide();
        device.boat.params.put("software_version", AllTool.getIntance().isAuto() ? 2f : 1f);
        main = Host.launch(ContentActivity.class);
    }

    /** Connected, and the first heartbeat's parameter check has shown the boat's throttle. */
    private void linked() {
        TextView speed = main.findViewById(R.id.speed_text);
        Host.waitFor("the link", () -> app.drone.MavClient.isConnected(), 20000);
        Host.waitFor("the parameter check", () -> speed.getText().toString().equals("50%"), 20000);
    }

    @Test
    public void wifiLinksBoatAndSonarByItself() {
        open("1", "3", "1");
        linked();
        Host.waitFor("a sonar frame", () -> app.fishDrone.fishData.deepVal > 0, 20000);
        // the go-to dialog's choices reach the boat with the target
        device.boat.params.put("BAIT_SETTING", 1f);
        new DialogBulider(main).bulidGotoAuto30(app.drone, new MapEntity.CustomLatLng(22.601, 114.002), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.goto_left_hopper).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the go-to", () -> device.boat.target != null && device.boat.target.length == 3, 20000);
        assertEquals(22.601, device.boat.target[0], 1e-5);
        assertEquals(1 + 4, device.boat.target[2], 0);
    }

    @Test
    public void bluetoothLinksThroughTheConnectButtonWithTheSonarAndParameterDrawerWrites() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_bluetooth_device_address", BOAT_ADDRESS).commit();
        open("1", "0", "0");
        main.findViewById(R.id.connect_device).performClick();
        linked();
        Host.waitFor("a sonar frame through the autopilot", () -> app.drone.fishData.deep > 0, 20000);
        main.findViewById(R.id.up_image_button).performClick();
        Host.frames(main, 200);
        View bar = main.findViewById(R.id.speed_seekbar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        Host.waitFor("the boat's new throttle", () -> device.boat.params.get("CRUISE_THROTTLE") == 100, 20000);
        Host.waitFor("the write's confirmation", () -> main.getString(R.string.set_home_success).equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void bluetoothUdpLinksThroughTheDeviceListWithTheSonar() {
        open("1", "0", "2");
        main.findViewById(R.id.connect_device).performClick();
        Host.waitFor("the device list", () -> Host.deviceList(main) != null, 20000);
        ListView devices = Host.deviceList(main).getDialog().findViewById(R.id.paired_devices);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        linked();
        Host.waitFor("a sonar frame", () -> app.fishDrone.fishData.deepVal > 0, 20000);
    }
}
