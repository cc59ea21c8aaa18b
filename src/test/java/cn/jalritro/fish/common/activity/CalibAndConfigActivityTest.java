package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.communication.connection.DeviceLinkTest;
import cn.jalritro.fish.common.view.ChannelView;
import cn.jalritro.fish.tool.AllTool;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.britevel.core.drone.Drone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/**
 * The calibration and configuration pages against the device stand-in: the boat over Bluetooth LE
 * (the serial bridge, or the three-channel link for the match), its telemetry radios behind the
 * serial bridge. Bluetooth, not Wi-Fi: the app's fixed UDP port is one for the whole machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibAndConfigActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;
    private Device device;
    private Drone drone;
    private ActivityController<CalibAndConfigActivity> controller;
    private CalibAndConfigActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.6, 114.0);
        device.start();
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        drone = ((MyApplication) app).drone;
    }

    @After
    public void tearDown() {
        if (drone.MavClient.isConnected()) {
            drone.MavClient.toggleConnectionState();
        }
        device.stop();
    }

    /** The settings (connect method, boat type, radio pages shown) as the settings screen stores them. */
    private void settings(String connectMethod, String boatType) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_connect_method", connectMethod)
                .putString("pref_boat_type", boatType).putString("pref_radio_debug", "1")
                .putString("pref_bluetooth_device_address", ADDRESS).commit();
        AllTool.getIntance().init(app);
    }

    private void connect() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        drone.MavClient.toggleConnectionState();
        await(10, () -> drone.MavClient.isConnected() && drone.RC.in[0] == 1500);
    }

    private void open(int page) {
        controller = Robolectric.buildActivity(CalibAndConfigActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.id_viewpager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, as the phone does, until done holds. */
    private static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void sticks(int pwm) throws InterruptedException {
        synchronized (device.boat) {
            Arrays.fill(device.boat.rcIn, 0, 3, pwm);
        }
        await(5, () -> drone.RC.in[0] == pwm && drone.RC.in[1] == pwm && drone.RC.in[2] == pwm);
    }

    @Test
    public void calibrationRefusesAShortRangeThenWritesTheSticksRangeAndShowsTheReadBack() throws Exception {
        settings("0", "0");
        connect();
        open(0);
        ChannelView steering = activity.findViewById(R.id.direction_tc);
        await(5, () -> steering.getMax() == 1500);
        activity.findViewById(R.id.button_tc).performClick();
        assertEquals(activity.getString(R.string.imu_error_0_max), ShadowToast.getTextOfLatestToast());

        sticks(1000);
        sticks(2000);
        sticks(1500);
        activity.findViewById(R.id.button_tc).performClick();
        await(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1000", ((TextView) dialog.findViewById(R.id.tc_d_min)).getText().toString());
        assertEquals("1500", ((TextView) dialog.findViewById(R.id.tc_g_mid)).getText().toString());
        assertEquals("2000", ((TextView) dialog.findViewById(R.id.tc_m_max)).getText().toString());
        assertEquals(1000f, device.boat.params.get("RC1_MIN"), 0);
        assertEquals(2000f, device.boat.params.get("RC3_MAX"), 0);
    }

    @Test
    public void channelRowWritesItsParametersAndItsSwitchDrivesTheChannel() throws Exception {
        settings("0", "4");
        connect();
        open(0);
        View row = ((LinearLayout) activity.findViewById(R.id.list_param_layout)).getChildAt(0);
        ((EditText) row.findViewById(R.id.param_max_value)).setText("1950");
        ((EditText) row.findViewById(R.id.param_min_value)).setText("1050");
        ((CheckBox) row.findViewById(R.id.param_rev_check_value)).setChecked(false);
        row.findViewById(R.id.param_write).performClick();
        await(5, () -> drone.parameters.getParamter("RC5_MAX") != null && drone.parameters.getParamter("RC5_TYPE") != null);
        assertEquals(1950f, device.boat.params.get("RC5_MAX"), 0);
        assertEquals(1050f, device.boat.params.get("RC5_MIN"), 0);
        assertEquals(1f, device.boat.params.get("RC5_REV"), 0);

        row.findViewById(R.id.param_switch).performClick();
        await(5, () -> device.boat.servo[4] == 1950);
    }

    @Test
    public void pidPageReadsItsFiveParametersAndWritesAChange() throws Exception {
        settings("0", "0");
        connect();
        open(1);
        activity.findViewById(R.id.pidBtnReadAll).performClick();
        await(10, () -> text(R.id.pidCtrlPeriod).equals("8.00"));
        assertEquals("0.30", text(R.id.pidAtcSpeedP));
        assertEquals("1.80", text(R.id.pidAtcStrRatP));

        ((EditText) activity.findViewById(R.id.pidAtcSpeedP)).setText("0.55");
        activity.findViewById(R.id.pidBtnWriteAll).performClick();
        await(10, () -> activity.getString(R.string.pid_tip_write_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0.55f, device.boat.params.get("SPEED2THR_P"), 0);
    }

    /** RT&W unanswered: the boat's radio is out of reach, so the save must not be reported. */
    @Test
    public void radioSaveFailsWhenTheBoatsRadioDoesNotStoreIt() throws Exception {
        settings("0", "0");
        device.radio.remoteInReach = false;
        open(2);
        activity.findViewById(R.id.look).performClick();
        await(60, () -> text(R.id.radio_at_net).equals("25"));
        assertEquals(activity.getString(R.string.radio_read_error2), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.radio_at_net)).setText("30");
        activity.findViewById(R.id.save).performClick();
        String[] ends = {activity.getString(R.string.radio_error3), activity.getString(R.string.save_success)};
        await(60, () -> Arrays.asList(ends).contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(ends[0], ShadowToast.getTextOfLatestToast());
        assertEquals(30, device.radio.stored[0][3]);
    }

    /** A new pairing waits for the boat's answer, not the last pairing's; leaving the page ends the wait. */
    @Test
    public void secondPairingIsNotReportedBeforeTheBoatAnswers() throws Exception {
        settings("2", "0");
        DeviceLinkTest.discoverBoatService(app, ADDRESS);
        connect();
        Thread.sleep(1500); // the match channel is subscribed last
        open(2);
        View overlay = activity.findViewById(R.id.layout_progress_bar);
        activity.findViewById(R.id.button_matching).performClick();
        await(10, () -> text(R.id.text_matching).equals(activity.getString(R.string.matching_success)));

        device.stop(); // the boat goes away before the app notices
        activity.findViewById(R.id.button_matching).performClick();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        controller.pause();
        await(5, () -> text(R.id.text_matching).equals(activity.getString(R.string.matching_fail)));
    }
}
