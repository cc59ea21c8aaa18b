/*
 * Checks the settings screen as SettingActivity opens it. One test shows that a list choice is
 * stored, restarts the app through FlashActivity and reaches the main screen, and another that an
 * emptied alert distance still lets the main screen open. The other two show that six taps on the
 * version unlock debug mode, and that the run entry starts the simulated boat and a second tap
 * stops it. The helpers open a fresh activity, tap entries by preference identity and drain the
 * main looper, since dialogs and restarts arrive as posted messages.
 */
package cn.jalritro.fish.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.common.activity.FlashActivity;
import cn.jalritro.fish.common.activity.SettingActivity;
import cn.jalritro.fish.tool.AllTool;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.britevel.core.helpers.coordinates.Coord2D;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The settings screen as the drawer opens it: list choices restart the app, the version entry
 * unlocks debug mode, the run entry drives the simulated boat.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * All tests share the application's default preferences, so values written in one test can
     * still be present in another.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The looper is drained after setup so the fragment's posted work is done before it is looked
     * up.
     */
    private SettingFragment open() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_setting);
    }

    /** Taps the entry of the settings list that holds key. */
    private static void tap(SettingFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by identity with the found preference; a key with no entry taps
            // nothing.
            if (list.getItemAtPosition(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listChoiceIsStoredAndRestartsIntoTheMainScreenWithIt() {
        // Fish off and boat type 0 are stored first so that the screen opens on known values.
        prefs.edit().putString("pref_boat_fish", "0").putString("pref_boat_type", "0").commit();
        SettingFragment fragment = open();
        // Nothing stored for the connect method: the screen shows and keeps the one in use.
        assertEquals("2", prefs.getString("pref_connect_method", null));
        assertEquals(app.getString(R.string.connect_method_bluetooth_wifi),
                fragment.findPreference("pref_connect_method").getSummary());

        tap(fragment, "pref_boat_fish");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is picked, which the checks below expect to store "1" and show the yes summary.
        choice.getListView().performItemClick(null, 1, 1);
        // The pick posts the dialog's dismiss to its window, which Robolectric leaves unrun.
        choice.dismiss();
        idle();
        assertEquals("1", prefs.getString("pref_boat_fish", null));
        assertEquals(app.getString(R.string.yes), fragment.findPreference("pref_boat_fish").getSummary());

        // The restart is posted with a delay; one second of looper time lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent restart = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The new process reads the settings as MyApplication.onCreate does.
        AllTool.allTool = null;
        // A null AllTool forces getIntance to build a new one, which then reads the stored
        // settings.
        AllTool.getIntance().init(app);
        Activity flash = Robolectric.buildActivity(FlashActivity.class, restart).setup().get();
        // FlashActivity moves on to the main screen only after FLASH_TIME has passed on the
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FlashActivity.FLASH_TIME));
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        ContentActivity main = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        // The main screen's title shows the fish mode chosen in the list.
        assertEquals(app.getString(R.string.main_name_fish), main.getSupportActionBar().getTitle());
    }

    /** An emptied alert distance is stored as it stands; the main screen still opens, with the distance it had. */
    @Test
    public void emptiedAlertDistanceLeavesTheMainScreenOpening() {
        tap(open(), "pref_alart_distance");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The empty text is stored as it stands, not replaced with a default.
        assertEquals("", prefs.getString("pref_alart_distance", null));
        ContentActivity main = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // The map still opens, with a warning distance of 2.5.
        assertEquals(2.5f, main.mapFragment.warnDistance, 0);
    }

    @Test
    public void sixQuickTapsOnTheVersionTurnOnDebugMode() {
        SettingFragment fragment = open();
        assertNull(fragment.findPreference("pref_radio_debug"));
        // Five taps leave the debug entry hidden; only the sixth adds it.
        for (int i = 0; i < 5; i++) {
            tap(fragment, "pref_version");
        }
        assertNull(fragment.findPreference("pref_radio_debug"));
        tap(fragment, "pref_version");
        assertNotNull(fragment.findPreference("pref_radio_debug"));
        // The sixth tap also stores "1" under pref_debug.
        assertEquals("1", prefs.getString("pref_debug", null));
    }

    @Test
    public void runEntryMovesTheSimulatedBoatUntilSwitchedOff() throws Exception {
        final List<DroneEventsType> events = new CopyOnWriteArrayList<>();
        final List<Coord2D> track = new CopyOnWriteArrayList<>();
        // The listener runs on whichever thread fires the event, so the lists are copy-on-write.
        app.drone.events.addDroneListener(new DroneInterfaces.OnDroneListener() {
            @Override
            public void onDroneEvent(DroneEventsType event, org.britevel.core.drone.Drone drone) {
                events.add(event);
                if (event == DroneEventsType.GPS) {
                    track.add(drone.GPS.getPosition());
                }
            }
        });
        tap(open(), "fishingRun");
        // Waits up to 60 × 50 ms, three seconds, for two GPS fixes, draining the looper each time
        // so that posted events reach the listener.
        for (int i = 0; i < 60 && track.size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, track.size());
        // Two fixes at different latitudes show that the boat moves.
        assertNotEquals(track.get(0).getLat(), track.get(1).getLat(), 1e-9);
        assertTrue(events.contains(DroneEventsType.BATTERY));
        assertTrue(events.contains(DroneEventsType.TEM_DEPTH));

        // A second tap on a newly opened screen switches the run off.
        tap(open(), "fishingRun");
        // The 1.5 s wait and the drain let the run stop and flush any fixes already posted before
        // the track is cleared.
        Thread.sleep(1500);
        idle();
        track.clear();
        Thread.sleep(1000);
        idle();
        // A further second with no new fix shows that the run has stopped.
        assertTrue(track.isEmpty());
    }
}
