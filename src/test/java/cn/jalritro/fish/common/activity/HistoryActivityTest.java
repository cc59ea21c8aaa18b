package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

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
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.deeper2.HistoryFishDeeperView;
import cn.jalritro.fish.common.entity.HistoryInfo;
import cn.jalritro.fish.common.fragment.ShowMapFragment;
import cn.jalritro.fish.common.manager.FileManager;
import cn.jalritro.fish.map.MapEntity;

/** Sonar records: written by FileManager, replayed on the history screen, deleted from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class HistoryActivityTest {

    /** A sonar frame as FishManager keeps it: 1000 samples (surface, a fish, a bottom) and the range byte. */
    static byte[] frame(int k) {
        byte[] d = new byte[1001];
        for (int i = 0; i < 1000; i++) {
            d[i] = (byte) (i < 20 ? 200 : i >= 300 + k && i < 340 + k ? 220 : i == 150 + k ? 120 : 5);
        }
        d[1000] = 4;
        return d;
    }

    /** Runs the main looper and draws the window, as the screen would, until the condition holds. */
    static void pumpUntil(Activity a, BooleanSupplier done) throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        boolean ok = false;
        for (int i = 0; i < 1000 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            a.getWindow().getDecorView().draw(new Canvas(screen));
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    static double cameraLat(HistoryActivity a) {
        MapEntity.CustomCamera camera = ((ShowMapFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.history_map_fragment)).mapEntity.getCamera();
        return camera == null ? 0 : camera.latLng.lat;
    }

    @Test
    public void recordReplaysSeeksAndDeletes() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        // The first write opens the file; the 10 after it are recorded.
        for (int k = 0; k <= 10; k++) {
            app.fileManger.writeFishData(30 + k * 1e-4, 120 + k * 1e-4, frame(k));
        }
        app.fileManger.closeFile();
        List<String> names = app.fileManger.getNames();
        assertEquals(1, names.size());
        String name = FileManager.getRealName(names.get(0));
        assertEquals(name + "(10.1 KB)", names.get(0));
        List<HistoryInfo> records = app.fileManger.readFishData(name);
        assertEquals(10, records.size());
        for (int k = 1; k <= 10; k++) {
            HistoryInfo r = records.get(k - 1);
            byte[] f = frame(k);
            assertArrayEquals(java.util.Arrays.copyOf(f, 1000), r.fishDatas);
            assertEquals(f[1000], r.rangeV);
            assertEquals(30 + k * 1e-4, r.lat, 0);
            assertEquals(120 + k * 1e-4, r.lng, 0);
            assertTrue(r.dateTime >= start && r.dateTime <= System.currentTimeMillis());
        }

        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        final HistoryActivity a = controller.get();
        Spinner spinner = a.findViewById(R.id.history_file_spinner);
        assertEquals(names.get(0), spinner.getSelectedItem());
        a.findViewById(R.id.history_load_button).performClick();
        final HistoryFishDeeperView deeper = a.findViewById(R.id.history_draw_deeper);
        // The boat follows the record from its third frame on, and the frames are drawn.
        pumpUntil(a, () -> cameraLat(a) > 30);
        assertEquals(30.0003, cameraLat(a), 1e-9);
        assertFalse(deeper.fishDataStore.isEmpty());
        // Seeking to 70% goes on from the 9th record, skipping those between.
        SeekBar seekBar = a.findViewById(R.id.history_seek_bar);
        seekBar.setProgress(700);
        final Set<Double> seen = new TreeSet<>();
        pumpUntil(a, () -> {
            seen.add(cameraLat(a));
            return cameraLat(a) > 30.00085;
        });
        assertEquals(30.0009, cameraLat(a), 1e-9);
        assertTrue(seen.toString(), ((TreeSet<Double>) seen).subSet(30.00055, 30.00085).isEmpty());
        assertEquals(800, seekBar.getProgress());

        a.findViewById(R.id.history_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, spinner.getCount());
        assertFalse(new File(app.fileManger.getGlobalpath() + name).exists());
        controller.destroy();
    }

    @Test
    public void withoutRecordsTheListIsEmptyAndLoadDoesNothing() {
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(0, ((Spinner) a.findViewById(R.id.history_file_spinner)).getCount());
        a.findViewById(R.id.history_load_button).performClick();
        a.findViewById(R.id.history_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.loadThread);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
