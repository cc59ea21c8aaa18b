/*
 * Covers sonar records from writing to deletion: FileManager stores frames with positions in a
 * file, the history screen lists files in a spinner, and loading one moves the map camera along
 * the positions while HistoryFishDeeperView draws the frames. Replay runs off the test thread, so
 * replayUntil keeps drawing the window into a bitmap of the configured 800×480 size while polling
 * a condition through Host.waitFor. Native graphics mode makes the pixel reads real. connect and
 * disconnect are static so other tests can link the whole app to a local Device; tearDown calls
 * disconnect only when a test created one.
 */
package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.deeper2.HistoryFishDeeperView;
import cn.jalritro.fish.common.entity.HistoryInfo;
import cn.jalritro.fish.common.fragment.ShowMapFragment;
import cn.jalritro.fish.common.manager.FileManager;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;
import standin.Device;

/** Sonar records: written by FileManager, replayed on the history screen, deleted from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class HistoryActivityTest {
    /**
     * The Bluetooth address both paired through Host and stored as the boat's address; the two
     * must agree.
     */
    static final String BOAT = "00:11:22:33:44:55";
    /**
     * Set only by the test that connects; tearDown skips it while null.
     */
    private Device device;

    /** A sonar frame as FishManager keeps it: 1000 samples (surface, a fish, a bottom) and the range byte. */
    static byte[] frame(int k) {
        // 1000 samples plus the range byte at index 1000; k shifts the marks, so each frame
        // differs and mixed-up records show. For k = 1: samples 0–19 are 200, 151 is 120, 301–340
        // are 220, the rest 5.
        byte[] d = new byte[1001];
        for (int i = 0; i < 1000; i++) {
            d[i] = (byte) (i < 20 ? 200 : i >= 300 + k && i < 340 + k ? 220 : i == 150 + k ? 120 : 5);
        }
        // The value every record's rangeV must read back.
        d[1000] = 4;
        return d;
    }

    /** Lets the replay run, drawing the window as the screen would, until the condition holds. */
    static void replayUntil(String what, Activity a, BooleanSupplier done) {
        Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        // Each poll draws the window first, so drawing work the views do during replay keeps
        // going; Host.waitFor gets a 20000 ms limit.
        Host.waitFor(what, () -> {
            a.getWindow().getDecorView().draw(screen);
            return done.getAsBoolean();
        }, 20000);
    }

    /**
     * The app linked to the device stand-in as a user links it: a sonar boat and the given connect
     * method chosen, the boat paired, the main screen's connect button.
     */
    public static ContentActivity connect(Device device, String connectMethod) throws Exception {
        // The device starts first so its port is known, then the port is published under
        // standin.device.port before the app connects.
        device.start();
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        Host.grantAndLocate();
        Host.pairBoat(BOAT);
        MyApplication app = (MyApplication) Host.app();
        // Boat fish "1", the connect method and the paired address are committed before
        // AllTool.init and initGuide run, since those are where the app takes them up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_boat_fish", "1")
                .putString("pref_connect_method", connectMethod).putString("pref_bluetooth_device_address", BOAT).commit();
        AllTool.getIntance().init(app);
        app.initGuide();
        ContentActivity main = Host.launch(ContentActivity.class);
        main.findViewById(R.id.connect_device).performClick();
        // Waits up to 40 s for both a link and a non-zero GPS latitude; zero means no position has
        // arrived.
        Host.waitFor("the link to the boat", () -> app.drone.MavClient.isConnected()
                && app.drone.GPS.getPosition().getLat() != 0, 40000);
        return main;
    }

    public static void disconnect(Device device) {
        MyApplication app = (MyApplication) Host.app();
        if (app.drone.MavClient.isConnected()) {
            app.drone.MavClient.toggleConnectionState();
        }
        // The device stops only after the app's link is closed.
        device.stop();
    }

    @After
    public void tearDown() {
        if (device != null) {
            disconnect(device);
        }
    }

    static double cameraLat(HistoryActivity a) {
        MapEntity.CustomCamera camera = ((ShowMapFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.history_map_fragment)).mapEntity.getCamera();
        // 0 stands for "no camera yet", so replay waits can test for a latitude above 30 or
        // non-zero.
        return camera == null ? 0 : camera.latLng.lat;
    }

    @Test
    public void recordReplaysSeeksAndDeletes() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        // The first write opens the file; all 10 are recorded.
        for (int k = 1; k <= 10; k++) {
            // Frame k lies at 30 + k·1e-4, 120 + k·1e-4, so a camera latitude names the frame
            // playing: 30.0003 is frame 3.
            app.fileManger.writeFishData(30 + k * 1e-4, 120 + k * 1e-4, frame(k));
        }
        app.fileManger.closeFile();
        List<String> names = app.fileManger.getNames();
        assertEquals(1, names.size());
        // List entries are the real name followed by the size in KB to one decimal; getRealName
        // yields the plain file name.
        String name = FileManager.getRealName(names.get(0));
        assertEquals(name + "(10.1 KB)", names.get(0));
        List<HistoryInfo> records = app.fileManger.readFishData(name);
        assertEquals(10, records.size());
        for (int k = 1; k <= 10; k++) {
            HistoryInfo r = records.get(k - 1);
            byte[] f = frame(k);
            // fishDatas holds only the 1000 samples; the range byte comes back on its own in
            // rangeV.
            assertArrayEquals(Arrays.copyOf(f, 1000), r.fishDatas);
            assertEquals(f[1000], r.rangeV);
            // A tolerance of 0 requires positions to round-trip exactly.
            assertEquals(30 + k * 1e-4, r.lat, 0);
            assertEquals(120 + k * 1e-4, r.lng, 0);
            // dateTime is a millisecond time taken between the test's start and now.
            assertTrue(r.dateTime >= start && r.dateTime <= System.currentTimeMillis());
        }

        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        final HistoryActivity a = controller.get();
        Spinner spinner = a.findViewById(R.id.history_file_spinner);
        // With one file, it is selected without any click.
        assertEquals(names.get(0), spinner.getSelectedItem());
        a.findViewById(R.id.history_load_button).performClick();
        final HistoryFishDeeperView deeper = a.findViewById(R.id.history_draw_deeper);
        // The boat follows the record from its third frame on, and the frames are drawn.
        replayUntil("the boat", a, () -> cameraLat(a) > 30);
        assertEquals(30.0003, cameraLat(a), 1e-9);
        assertFalse(deeper.fishDataStore.isEmpty());
        // Seeking to 70% goes on from the 9th record, skipping those between.
        SeekBar seekBar = a.findViewById(R.id.history_seek_bar);
        // Progress 700 of the bar's range stands for 70%.
        seekBar.setProgress(700);
        final TreeSet<Double> seen = new TreeSet<>();
        // Every latitude seen while waiting is kept, so frames that should have been skipped can
        // be checked.
        replayUntil("the seek", a, () -> {
            seen.add(cameraLat(a));
            return cameraLat(a) > 30.00085;
        });
        assertEquals(30.0009, cameraLat(a), 1e-9);
        // The range 30.00055 to 30.00085 holds frames 6, 7 and 8; none may have played, and the
        // seen set is the failure message.
        assertTrue(seen.toString(), seen.subSet(30.00055, 30.00085).isEmpty());
        // Once frame 9 plays the bar reports 800.
        assertEquals(800, seekBar.getProgress());

        a.findViewById(R.id.history_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Deleting needs this confirmation; only then are the file and spinner entry removed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, spinner.getCount());
        // The file lives at getGlobalpath() plus the real name.
        assertFalse(new File(app.fileManger.getGlobalpath() + name).exists());
        controller.destroy();
    }

    /**
     * A seek draws the records up to the seek point at once, more than the window holds: the
     * newest one at the right edge, to the scale of their depth.
     */
    @Test
    public void aSeekDrawsTheNewestRecordAtTheRightToItsDepth() throws Exception {
        final HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final HistoryFishDeeperView deeper = a.findViewById(R.id.history_draw_deeper);
        final List<xsc.cn.fishcore.entity.FishData> datas = new ArrayList<>();
        // One record per widthScale pixels fills the view; 15 more than fit make the drawing
        // scroll so only the newest stay visible.
        for (int n = deeper.getWidth() / HistoryFishDeeperView.widthScale + 15; n > 0; n--) {
            xsc.cn.fishcore.entity.FishData d = new xsc.cn.fishcore.entity.FishData(null);
            d.deepVal = 4; // a 5.5 m scale
            d.solution = 0.2f;
            // The newest record, added last with n = 1, gets 3f under the same key where every
            // other record gets 1f, so its column differs from the one before it.
            d.mapColor.put(200, new ArrayList<>(Arrays.asList(n == 1 ? 3f : 1f)));
            datas.add(d);
        }
        // drawAllFishDatas runs on its own thread as a seek would, while replayUntil keeps drawing
        // on the test thread.
        Thread seek = new Thread(() -> deeper.drawAllFishDatas(datas));
        seek.start();
        replayUntil("the records drawn", a, () -> !seek.isAlive());
        Bitmap shot = Bitmap.createBitmap(deeper.getWidth(), deeper.getHeight(), Bitmap.Config.ARGB_8888);
        deeper.draw(new Canvas(shot));
        // The newest record's column, one widthScale in from the right edge.
        int x = deeper.getWidth() - HistoryFishDeeperView.widthScale;
        // Pixels per metre on the 5.5 m scale.
        float metre = deeper.getHeight() / 5.5f;
        // The pixel at 2 m is taken as water; the newest column must match it just below 1 m and
        // differ just below 3 m, while the previous column differs just below 1 m.
        int water = shot.getPixel(x, (int) (2 * metre));
        assertEquals(water, shot.getPixel(x, (int) (1 * metre) + 2));
        assertNotEquals(water, shot.getPixel(x, (int) (3 * metre) + 2));
        assertNotEquals(water, shot.getPixel(x - HistoryFishDeeperView.widthScale, (int) (1 * metre) + 2));
    }

    @Test
    public void withoutRecordsTheListIsEmptyAndLoadDoesNothing() {
        // No record file exists yet.
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(0, ((Spinner) a.findViewById(R.id.history_file_spinner)).getCount());
        a.findViewById(R.id.history_load_button).performClick();
        a.findViewById(R.id.history_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Load started no thread and delete opened no dialog, so both buttons do nothing on an
        // empty list.
        assertNull(a.loadThread);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void connectedSessionIsRecordedAndReplayedFromTheDrawer() throws Exception {
        // The boat's position is what the replay camera must reach.
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.5966, 113.9901);
        ContentActivity main = connect(device, "2");
        final FileManager files = ((MyApplication) Host.app()).fileManger;
        // Waits until the session has produced exactly one file holding at least three records.
        Host.waitFor("a record", () -> files.getNames().size() == 1
                && files.readFishData(FileManager.getRealName(files.getNames().get(0))).size() >= 3, 20000);
        ((ListView) main.findViewById(R.id.left_drawer_listView)).getChildAt(3).performClick();
        final HistoryActivity history = (HistoryActivity) Host.next(main);
        Spinner spinner = history.findViewById(R.id.history_file_spinner);
        // The recorded file's entry: digits, dashes, colons and spaces ending in .bin, then its
        // size to one decimal in KB.
        assertTrue(spinner.getSelectedItem().toString().matches("[-\\d: ]+\\.bin\\(\\d+\\.\\d KB\\)"));
        history.findViewById(R.id.history_load_button).performClick();
        replayUntil("the boat", history, () -> cameraLat(history) != 0);
        // The replay's camera lands on the boat's latitude within 1e-6.
        assertEquals(device.boat.lat, cameraLat(history), 1e-6);
        assertFalse(((HistoryFishDeeperView) history.findViewById(R.id.history_draw_deeper)).fishDataStore.isEmpty());
    }
}
