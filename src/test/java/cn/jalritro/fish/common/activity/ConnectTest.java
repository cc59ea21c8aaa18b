/*
 * Runs ContentActivity under Robolectric in an 800 by 480 dp landscape configuration against a
 * Device on loopback, which setUp starts along with granted location, a connected Wi-Fi network
 * and a paired boat, all set up through Host. Each test stores its choices, re-inits AllTool and
 * the guide, gives the boat a software_version matching isAuto, then builds the activity. linked()
 * waits for the MAVLink connection and for the speed text showing the boat's throttle. Tests then
 * act as a user would, with clicks, touch events, long presses and key events, and poll with
 * Host.waitFor until the boat's state (params, target, home, mode, servo, rcIn, volts) or the
 * app's drone state reflects the action. Test-side changes to boat state go through boat(), which
 * takes the boat's lock.
 */
package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.action.StatueActionProvider;
import cn.jalritro.fish.common.deeper.DeeperView;
import cn.jalritro.fish.common.helper.SoundPoolHelper;
import cn.jalritro.fish.common.view.DialogBulider;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;

import com.MAVLink.Messages.ApmModes;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/**
 * The main screen's link to the boat, over each connect type, against the device stand-in on
 * loopback: connected, the first heartbeat's parameter check (the boat's cruise throttle shown),
 * the sonar's frames, a write from the parameter drawer, a go-to with the dialog's choices; then
 * the main screen's jobs over that link, each through the touch or button a user gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ConnectTest {
    /**
     * Stored as the chosen Bluetooth device by the Bluetooth tests and paired in setUp.
     */
    private static final String BOAT_ADDRESS = "00:11:22:33:44:55";
    private Device device;
    private MyApplication app;
    private ActivityController<ContentActivity> controller;
    private ContentActivity main;

    @Before
    public void setUp() throws Exception {
        // Cast so tests can reach the drone, fishDrone and soundPool fields of MyApplication.
        app = (MyApplication) Host.app();
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.6, 114.0);
        device.start();
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        Host.grantAndLocate();
        // The SSID is given in quotes, as Android's WifiInfo reports SSIDs.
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
        // commit writes synchronously; AllTool and the guide are initialised afterwards from these
        // values, as a newly started process would be.
        prefs.edit().putString("pref_boat_fish", fish).putString("pref_boat_type", boatType)
                .putString("pref_connect_method", connectMethod).commit();
        AllTool.getIntance().init(app);
        app.initGuide();
        // The boat reports version 2 when the stored choices make AllTool.isAuto true, else 1, so
        // the boat matches the chosen type.
        device.boat.params.put("software_version", AllTool.getIntance().isAuto() ? 2f : 1f);
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        main = controller.get();
    }

    /** Connected, and the first heartbeat's parameter check has shown the boat's throttle. */
    private void linked() {
        TextView speed = main.findViewById(R.id.speed_text);
        Host.waitFor("the link", () -> app.drone.MavClient.isConnected(), 20000);
        // "50%" is the boat's cruise throttle as shown once the first heartbeat's parameter check
        // has run; waiting only for the connection would be too early.
        Host.waitFor("the parameter check", () -> speed.getText().toString().equals("50%"), 20000);
    }

    @Test
    public void wifiLinksBoatAndSonarByItself() {
        open("1", "3", "1");
        linked();
        // deepVal above 0 means at least one sonar frame has been parsed on the separate fishDrone
        // link.
        Host.waitFor("a sonar frame", () -> app.fishDrone.fishData.deepVal > 0, 20000);
        // the go-to dialog's choices reach the boat with the target
        device.boat.params.put("BAIT_SETTING", 1f);
        // Builds the go-to dialog directly for the point 22.601, 114.002 rather than through the
        // map.
        new DialogBulider(main).bulidGotoAuto30(app.drone, new MapEntity.CustomLatLng(22.601, 114.002), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.goto_left_hopper).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The target is complete once it holds three values; its first is the latitude, checked to
        // 1e-5.
        Host.waitFor("the go-to", () -> device.boat.target != null && device.boat.target.length == 3, 20000);
        assertEquals(22.601, device.boat.target[0], 1e-5);
        assertEquals(1 + 4, device.boat.target[2], 0);
    }

    @Test
    public void bluetoothLinksThroughTheConnectButtonWithTheSonarAndParameterDrawerWrites() {
        // Stored before open so the connect button below uses this address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_bluetooth_device_address", BOAT_ADDRESS).commit();
        open("1", "0", "0");
        main.findViewById(R.id.connect_device).performClick();
        linked();
        Host.waitFor("a sonar frame through the autopilot", () -> app.drone.fishData.deep > 0, 20000);
        // Opens the parameter drawer; Host.frames lets it open before the seek bar is touched.
        main.findViewById(R.id.up_image_button).performClick();
        Host.frames(main, 200);
        View bar = main.findViewById(R.id.speed_seekbar);
        long t = SystemClock.uptimeMillis();
        // A down and up at the bar's last pixel (width - 1) moves it to its maximum, so the boat's
        // CRUISE_THROTTLE becomes 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        Host.waitFor("the boat's new throttle", () -> device.boat.params.get("CRUISE_THROTTLE") == 100, 20000);
        Host.waitFor("the write's confirmation", () -> main.getString(R.string.set_home_success).equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void bluetoothUdpLinksThroughTheDeviceListWithTheSonar() {
        open("1", "0", "2");
        main.findViewById(R.id.connect_device).performClick();
        // The device list dialog is shown once Host.deviceList finds it; its first paired row is
        // then clicked to connect.
        Host.waitFor("the device list", () -> Host.deviceList(main) != null, 20000);
        ListView devices = Host.deviceList(main).getDialog().findViewById(R.id.paired_devices);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        linked();
        Host.waitFor("a sonar frame", () -> app.fishDrone.fishData.deepVal > 0, 20000);
    }

    private void boat(Runnable change) {
        // The boat's state is shared with the Device's own threads, so every test-side change runs
        // under its lock.
        synchronized (device.boat) {
            change.run();
        }
    }

    private TextView status(int icon) {
        // The status bar's text views are kept by their icon's drawable id.
        return main.sap.mapViews.get(icon);
    }

    @Test
    public void lowBatteryWarningShowsFromTheFirstVisit() {
        // Stored before open so the first visit already has the 11.5 V threshold: 11.0 V shows the
        // warning and a red battery text, 12.0 V hides it and turns the text white.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_alert_v", "11.5").commit();
        open("0", "0", "1");
        linked();
        View warning = main.findViewById(R.id.low_batt_image);
        boat(() -> device.boat.volts = 11.0);
        Host.waitFor("the warning", () -> warning.getVisibility() == View.VISIBLE
                && status(R.drawable.ic_show_battery).getCurrentTextColor() == Color.RED, 20000);
        boat(() -> device.boat.volts = 12.0);
        Host.waitFor("the warning gone", () -> warning.getVisibility() == View.GONE
                && status(R.drawable.ic_show_battery).getCurrentTextColor() == Color.WHITE, 20000);
    }

    @Test
    public void statusBarTakesALostHeartbeatBeforeAndAfterItsViewIsBuilt() {
        open("0", "0", "1");
        StatueActionProvider bar = new StatueActionProvider(main);
        // The first event arrives before onCreateActionView builds the views, the second after;
        // the signal text must then read "0".
        bar.onDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEATLOST, app.drone);
        bar.onCreateActionView();
        bar.onDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEATLOST, app.drone);
        assertEquals("0", bar.mapViews.get(R.drawable.ic_show_sign).getText().toString());
    }

    @Test
    public void autoBoatsStickIsCentredWhenNoHandHoldsIt() {
        open("0", "3", "1");
        linked();
        // RC1 held at 1700 on the boat shows in the app, and then the app brings it back to 1500
        // while nothing touches the on-screen stick.
        boat(() -> device.boat.rcIn[0] = 1700);
        Host.waitFor("RC1 held", () -> app.drone.RC.in[0] == 1700, 20000);
        Host.waitFor("RC1 centred", () -> device.boat.rcIn[0] == 1500, 20000);
    }

    /** A long press on the main map at the given point of it, then the popup it opens. */
    private PopupWindow longPress(View map, int x, int y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles the main looper past the long-press timeout, with 200 ms to spare, so the press
        // counts as long before the up arrives.
        Host.idle(ViewConfiguration.getLongPressTimeout() + 200);
        map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void mapLongPressSetsHomeThereOrSendsTheBoatThere() {
        open("0", "0", "1");
        linked();
        View map = main.mapFragment.getView();
        // A point three quarters across and a quarter down the map, away from its centre.
        int x = map.getWidth() * 3 / 4, y = map.getHeight() / 4;
        final MapEntity.CustomLatLng at = main.mapFragment.mapEntity.latLngFromPoint(x, y);
        // The longitude span of one pixel at that point; twice it is the tolerance for where home
        // and the go-to target land.
        double pixel = Math.abs(main.mapFragment.mapEntity.latLngFromPoint(x + 1, y).lng - at.lng);
        longPress(map, x, y).getContentView().findViewById(R.id.set_home_this).performClick();
        Host.waitFor("the new home", () -> Math.abs(device.boat.home[0] - at.lat) < 2 * pixel, 20000);
        assertEquals(at.lng, device.boat.home[1], 2 * pixel);
        // The distance text must be a number starting with a non-zero digit followed by "m", such
        // as "12.5m", so the new home is not at the boat.
        Host.waitFor("the home distance", () -> status(R.drawable.ic_show_distance).getText().toString().matches("[1-9][0-9.]*m"), 20000);

        longPress(map, x, y).getContentView().findViewById(R.id.layout_goto_here).performClick();
        Host.waitFor("the go-to dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the go-to", () -> device.boat.target != null && Math.abs(device.boat.target[0] - at.lat) < 2 * pixel, 20000);
    }

    @Test
    public void returnButtonTakesTheBoatFromAutoToManualThenHome() {
        open("0", "0", "1");
        linked();
        // Started on its own thread so the test keeps polling while the go-to runs.
        new Thread(() -> app.gotoAutoApp(22.601, 114.0, -1)).start();
        // Latitude past 22.60005 shows the boat has moved from its 22.6 start toward the 22.601
        // target.
        Host.waitFor("the boat under way", () -> app.drone.state.getMode() == ApmModes.ROVER_AUTO
                && device.boat.lat > 22.60005, 20000);
        View button = main.findViewById(R.id.connected_go_back);
        // The first press turns auto into manual, and the boat's mode is then 0; the second press
        // sends it home, mode 11.
        button.performClick();
        Host.waitFor("manual", () -> app.drone.state.getMode() == ApmModes.ROVER_MANUAL, 20000);
        assertEquals(0, device.boat.mode);
        button.performClick();
        Host.waitFor("the return home", () -> device.boat.mode == 11, 20000);
    }

    @Test
    public void routeRunsFromTheChosenWaypointToTheLast() throws Exception {
        double[][] route = {{22.59995, 114.0}, {22.60005, 114.0}, {22.60005, 114.00005}};
        try (FileWriter csv = new FileWriter(new File(app.getExternalFilesDir(null), "waypoint.csv"))) {
            for (double[] wp : route) {
                // Each row is latitude, longitude and the number 5, comma separated.
                csv.write(wp[0] + "," + wp[1] + ",5\n");
            }
        }
        open("0", "0", "1");
        linked();
        main.findViewById(R.id.connected_auto).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_wp_num)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 1; i < route.length; i++) {
            final double[] wp = route[i];
            Host.waitFor("waypoint " + (i + 1), () -> device.boat.target != null
                    && Math.abs(device.boat.target[0] - wp[0]) < 1e-5 && Math.abs(device.boat.target[1] - wp[1]) < 1e-5, 30000);
        }
    }

    @Test
    public void autoBoatsLeftPanelDrivesChannelsAndTheStick() {
        // Stored before open so the left panel is built with this setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_boat_scatter", "1").commit();
        open("0", "3", "1");
        linked();
        main.findViewById(R.id.left_image_button).performClick();
        Host.frames(main, 300);
        View channel5 = main.findViewById(R.id.left_switch1);
        // Each click toggles channel 5 (servo index 4): first to 1900, then to 1100.
        channel5.performClick();
        Host.waitFor("RC5_MAX", () -> device.boat.servo[4] == 1900, 20000);
        channel5.performClick();
        Host.waitFor("RC5_MIN", () -> device.boat.servo[4] == 1100, 20000);

        View spreader = main.findViewById(R.id.sb_vertical);
        long t = SystemClock.uptimeMillis();
        // A touch one pixel from the top of the vertical bar sets it full, so channel 10 (servo
        // index 9) goes to 1900.
        spreader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, spreader.getWidth() / 2f, 1, 0));
        spreader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, spreader.getWidth() / 2f, 1, 0));
        Host.waitFor("channel 10 full", () -> device.boat.servo[9] == 1900, 20000);

        pushStickThenEnd(MotionEvent.ACTION_UP);
    }

    /** Pushes the stick full ahead, then ends the gesture with the given action: the boat's sticks centre. */
    private void pushStickThenEnd(int endAction) {
        View stick = main.findViewById(R.id.hand_shack_view);
        // The half width is used as both x and y of the centre, and the move to y 0 pushes the
        // stick full ahead, raising RC2 past 1700.
        float c = stick.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, c, 0, 0));
        Host.waitFor("the stick pushed", () -> device.boat.rcIn[1] > 1700, 20000);
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, endAction, c, 0, 0));
        // After the gesture ends, both RC1 and RC2 on the boat must return to 1500.
        Host.waitFor("the stick centred", () -> device.boat.rcIn[0] == 1500 && device.boat.rcIn[1] == 1500, 20000);
    }

    @Test
    public void autoBoatsStickIsCentredWhenItsGestureIsCancelled() {
        open("0", "3", "1");
        linked();
        main.findViewById(R.id.left_image_button).performClick();
        Host.frames(main, 300);
        // as when a parent view takes the drag over
        pushStickThenEnd(MotionEvent.ACTION_CANCEL);
    }

    @Test
    public void bluetoothSonarSoundsTheFishAlarm() throws Exception {
        boat(() -> {
            device.boat.lat = 22.5966; // over a school of fish
            device.boat.lon = 114.0002;
        });
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_bluetooth_device_address", BOAT_ADDRESS).commit();
        open("1", "0", "0");
        main.findViewById(R.id.connect_device).performClick();
        linked();
        // The SoundPool is a private field of SoundPoolHelper, read by reflection so its shadow
        // can report which sounds were played.
        Field field = SoundPoolHelper.class.getDeclaredField("pool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(app.soundPool);
        main.findViewById(R.id.right_image_button).performClick();
        Host.frames(main, 600);
        DeeperView sonar = main.findViewById(R.id.draw_deeper);
        // An offscreen bitmap the size of the view; the wait below draws the sonar into it
        // whenever isDrawing is set, so the alarm is checked while the sonar is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(sonar.getWidth(), sonar.getHeight(), Bitmap.Config.ARGB_8888));
        Host.waitFor("the fish alarm", () -> {
            if (sonar.isDrawing) {
                sonar.draw(canvas);
            }
            return shadowOf(pool).wasResourcePlayed(R.raw.fish_alarm);
        }, 30000);
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheLinksAndLeaves() {
        open("0", "0", "1");
        linked();
        // Also waits for the sonar link, so both links are open before leaving.
        Host.waitFor("the sonar link", () -> app.fishDrone.MavClient.isConnected(), 20000);
        back();
        // The first back only shows the toast and leaves the activity running.
        assertEquals(main.getString(R.string.toast_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        // A second back within two seconds finishes the activity.
        assertTrue(main.isFinishing());
        controller.pause(); // as Android does next; the process then ends
        // Both links must be closed within 5 seconds of the pause.
        Host.waitFor("the links closed", () -> !app.drone.MavClient.isConnected() && !app.fishDrone.MavClient.isConnected(), 5000);
    }

    private void back() {
        // A down and an up make one full press of the back key.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
