/*
 * Drives CalibAndConfigActivity under Robolectric against a Device started on loopback for each
 * test, whose port reaches the app through a system property. Each test stores its settings and
 * re-inits AllTool from them, usually connects the application's drone link, then opens the
 * activity on one pager page. It acts on the page's views and polls with Host.waitFor until the
 * Device's boat parameters, servo outputs or radio table, or the drone's own state, agree. Boat
 * state is also read on other threads, so the test's writes to it take the boat's lock. tearDown
 * closes the link only while it is still open, then stops the Device.
 */
package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.view.ChannelView;
import cn.jalritro.fish.tool.AllTool;

import java.util.Arrays;
import java.util.Locale;

import org.britevel.core.drone.Drone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    /**
     * Stored as the chosen Bluetooth device; the pairing test also hands it to Host.pairBoat so
     * the app finds it already paired.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Application app;
    private Device device;
    private Drone drone;
    /**
     * Kept so a test can drive the activity's lifecycle (pause, stop, destroy) after open has set
     * it up.
     */
    private ActivityController<CalibAndConfigActivity> controller;
    private CalibAndConfigActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
        Host.grantAndLocate();
        // Both hosts are loopback and the boat starts at latitude 22.6, longitude 114.0; port 0 is
        // passed here, so the port actually used is read back with getPort after start.
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.6, 114.0);
        device.start();
        // Set in setUp, before any test opens a link, so this run's Device is the one reached.
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        drone = ((MyApplication) app).drone;
    }

    @After
    public void tearDown() {
        // connect() opens the link through this same toggle, so it is called only while connected;
        // calling it otherwise would start a new link to a Device about to stop.
        if (drone.MavClient.isConnected()) {
            drone.MavClient.toggleConnectionState();
        }
        device.stop();
    }

    /** The settings (connect method, boat type, radio pages shown) as the settings screen stores them. */
    private void settings(String connectMethod, String boatType) {
        // commit writes synchronously, so AllTool.init on the next line already sees these four
        // values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_connect_method", connectMethod)
                .putString("pref_boat_type", boatType).putString("pref_radio_debug", "1")
                .putString("pref_bluetooth_device_address", ADDRESS).commit();
        AllTool.getIntance().init(app);
    }

    private void connect() {
        // Runs posted main-looper work first, such as a service connection that
        // TestMyApplication.bindService hands over on the main looper, before the link is toggled.
        shadowOf(Looper.getMainLooper()).idle();
        drone.MavClient.toggleConnectionState();
        // RC channel 1 at 1500, the boat's centred stick, shows that RC input has arrived over the
        // link, not merely that the link is up.
        Host.waitFor("the link", () -> drone.MavClient.isConnected() && drone.RC.in[0] == 1500, 10000);
    }

    private void open(int page) {
        controller = Robolectric.buildActivity(CalibAndConfigActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.id_viewpager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void sticks(int pwm) {
        synchronized (device.boat) {
            // The end index is exclusive, so this sets channels 1 to 3 (indices 0, 1, 2) to the
            // same value.
            Arrays.fill(device.boat.rcIn, 0, 3, pwm);
        }
        // Returns only once the app's RC input shows all three channels, so the page has seen each
        // stick position before the next one.
        Host.waitFor("the sticks", () -> drone.RC.in[0] == pwm && drone.RC.in[1] == pwm && drone.RC.in[2] == pwm, 5000);
    }

    @Test
    public void calibrationRefusesAShortRangeThenWritesTheSticksRangeAndShowsTheReadBack() throws Exception {
        settings("0", "0");
        connect();
        open(0);
        ChannelView steering = activity.findViewById(R.id.direction_tc);
        // With the sticks only ever centred, max is 1500 and the range has no span, so the first
        // click is refused with the imu_error_0_max toast.
        Host.waitFor("the steering channel", () -> steering.getMax() == 1500, 5000);
        activity.findViewById(R.id.button_tc).performClick();
        assertEquals(activity.getString(R.string.imu_error_0_max), ShadowToast.getTextOfLatestToast());

        // Sweeping every stick to 1000, then 2000, then back to 1500 gives the page a range; the
        // read-back then shows 1000, 1500 and 2000, and the boat holds RC1_MIN 1000 and RC3_MAX
        // 2000.
        sticks(1000);
        sticks(2000);
        sticks(1500);
        activity.findViewById(R.id.button_tc).performClick();
        Host.waitFor("the read-back", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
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
        // Waits until all four RC5 parameters are known to the drone's parameter list, that is,
        // until the write's answers have come back.
        Host.waitFor("the written channel", () -> Arrays.stream(new String[]{"MIN", "MAX", "REV", "TYPE"})
                .allMatch(p -> drone.parameters.getParamter("RC5_" + p) != null), 5000);
        assertEquals(1950f, device.boat.params.get("RC5_MAX"), 0);
        assertEquals(1050f, device.boat.params.get("RC5_MIN"), 0);
        assertEquals(1f, device.boat.params.get("RC5_REV"), 0);

        row.findViewById(R.id.param_switch).performClick();
        // Servo index 4 is channel 5; the row's switch drives it to the 1950 just written as its
        // maximum.
        Host.waitFor("the channel driven", () -> device.boat.servo[4] == 1950, 5000);
    }

    @Test
    public void pidPageReadsItsFiveParametersAndWritesAChange() throws Exception {
        settings("0", "0");
        connect();
        open(1);
        activity.findViewById(R.id.pidBtnReadAll).performClick();
        // The period field shows two decimals, so "8.00" means the read has been applied; the
        // other fields are then checked without waiting.
        Host.waitFor("the read", () -> text(R.id.pidCtrlPeriod).equals("8.00"), 10000);
        assertEquals("0.30", text(R.id.pidAtcSpeedP));
        assertEquals("1.80", text(R.id.pidAtcStrRatP));

        ((EditText) activity.findViewById(R.id.pidAtcSpeedP)).setText("0.55");
        activity.findViewById(R.id.pidBtnWriteAll).performClick();
        Host.waitFor("the write", () -> activity.getString(R.string.pid_tip_write_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The edited 0.55 reaches the boat as SPEED2THR_P; the delta of 0 asks for exact float
        // equality.
        assertEquals(0.55f, device.boat.params.get("SPEED2THR_P"), 0);
    }

    /** Leaving the page while a row's write waits for the boat: its end finds no screen to report on. */
    @Test
    public void leavingWhileAChannelRowIsWrittenEndsTheWriteQuietly() throws Exception {
        settings("0", "4");
        connect();
        open(0);
        View row = ((LinearLayout) activity.findViewById(R.id.list_param_layout)).getChildAt(0);
        // Stopped before the click so the write gets no answers and is still waiting when the
        // activity is destroyed.
        device.stop(); // the boat goes out of reach before the app notices
        row.findViewById(R.id.param_write).performClick();
        controller.pause().stop().destroy();
        // Clears earlier toasts so the count below only holds toasts from the write's end.
        ShadowToast.reset();
        Thread.sleep(3500); // the write's three tries of a second each
        // Lets main-thread work posted by the write's end run before the toasts are counted.
        Host.idle(100);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** A phone whose numbers have a decimal comma: the values read are written back as they stand. */
    @Test
    public void pidPageWritesBackWhatItReadWithADecimalComma() throws Exception {
        settings("0", "0");
        connect();
        open(1);
        // The old default is restored in finally so later tests do not format numbers with a
        // comma.
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY a value such as 0.3 with two decimals formats as "0,30"; writing
        // that text back must still end in the success toast.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity.findViewById(R.id.pidBtnReadAll).performClick();
            Host.waitFor("the read", () -> activity.getString(R.string.pid_tip_read_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
            ShadowToast.reset();
            activity.findViewById(R.id.pidBtnWriteAll).performClick();
            // Waits for any toast, then asserts which one, so a failure toast fails the assert
            // instead of timing out.
            Host.waitFor("the write's end", () -> ShadowToast.shownToastCount() > 0, 10000);
            assertEquals(activity.getString(R.string.pid_tip_write_success), ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** RT&W unanswered: the boat's radio is out of reach, so the save must not be reported. */
    @Test
    public void radioSaveFailsWhenTheBoatsRadioDoesNotStoreIt() throws Exception {
        settings("0", "0");
        // connect() is not called here: the radio page is read and saved without the drone link.
        device.radio.remoteInReach = false;
        open(2);
        activity.findViewById(R.id.look).performClick();
        // The net field shows 25 once the read ends; the toast then reports radio_read_error2 for
        // the radio that does not answer.
        Host.waitFor("the read radio", () -> text(R.id.radio_at_net).equals("25"), 60000);
        assertEquals(activity.getString(R.string.radio_read_error2), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.radio_at_net)).setText("30");
        activity.findViewById(R.id.save).performClick();
        // Both possible endings end the wait, so the wrong one fails on the assert below rather
        // than after 60 seconds.
        String[] ends = {activity.getString(R.string.radio_error3), activity.getString(R.string.save_success)};
        Host.waitFor("the save's end", () -> Arrays.asList(ends).contains(ShadowToast.getTextOfLatestToast()), 60000);
        assertEquals(ends[0], ShadowToast.getTextOfLatestToast());
        // The Device's radio table holds 30 at [0][3], so the change reached a radio even though
        // the save is reported as failed.
        assertEquals(30, device.radio.stored[0][3]);
    }

    /** A new pairing waits for the boat's answer, not the last pairing's; leaving the page ends the wait. */
    @Test
    public void secondPairingIsNotReportedBeforeTheBoatAnswers() throws Exception {
        // Connect method "2", paired through Host before connecting.
        settings("2", "0");
        Host.pairBoat(ADDRESS);
        connect();
        Thread.sleep(1500); // the match channel is subscribed last
        open(2);
        View overlay = activity.findViewById(R.id.layout_progress_bar);
        activity.findViewById(R.id.button_matching).performClick();
        // The first pairing, with the boat in reach, succeeds.
        Host.waitFor("the pairing", () -> text(R.id.text_matching).equals(activity.getString(R.string.matching_success)), 10000);

        device.stop(); // the boat goes away before the app notices
        activity.findViewById(R.id.button_matching).performClick();
        // After 2.5 seconds the progress overlay must still be shown: the first pairing's success
        // is not taken as this one's answer.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Pausing the activity ends the wait, and the result text turns to matching_fail within 5
        // seconds.
        controller.pause();
        Host.waitFor("the pairing's end", () -> text(R.id.text_matching).equals(activity.getString(R.string.matching_fail)), 5000);
    }
}
