package cn.jalritro.fish.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.common.activity.HistoryActivityTest;
import cn.jalritro.fish.common.deeper.DeeperView;
import cn.jalritro.fish.common.deeper.HistoryDeeperView;
import cn.jalritro.fish.common.entity.HistoryDeeper;
import standin.Device;

/**
 * The Bluetooth sonar panel's history, kept in memory while the boat is linked: its pages, and
 * "go here" to a column. A small phone, so that the history passes a page within seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h240dp-land")
public class HistoryDeeperFragmentTest {
    private final MyApplication app = (MyApplication) Host.app();
    private Device device;
    private ContentActivity main;
    private int ticks;

    @After
    public void tearDown() {
        // Unlinks the simulated boat so that each test starts without a link.
        HistoryActivityTest.disconnect(device);
    }

    /**
     * The sonar's readings arrive as the boat's fish messages give them, five a second, and the
     * screen draws the sonar each time it asks, until the history holds n columns.
     */
    private void sonarUntil(int n) {
        DeeperView sonar = main.findViewById(R.id.draw_deeper);
        Canvas canvas = new Canvas(Bitmap.createBitmap(sonar.getWidth(), sonar.getHeight(), Bitmap.Config.ARGB_8888));
        Host.waitFor(n + " columns", () -> {
            // Only every tenth poll brings a reading, so the sonar draws several times between
            // readings, as the screen does.
            if (ticks++ % 10 == 0) {
                app.drone.fishData.setValues(35, (short) 215, (byte) 5, new short[]{0, 40, 70}, new short[]{10, 45, 90});
            }
            // Draws only when the view has asked for a redraw. The history grows from these draws.
            if (sonar.isDrawing) {
                sonar.draw(canvas);
            }
            return DeeperView.historyDeepers.size() >= n;
        }, 120000);
    }

    /** Picks a column on the history and taps "go here". */
    private void goHere(int column) {
        main.findViewById(R.id.mychoose_deeperview).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, HistoryDeeperView.widthScale * (column + 0.5f), 10, 0));
        main.findViewById(R.id.go_here_button).performClick();
        Host.idle(100);
    }

    @Test
    public void historyPagesBackAndGoHereSendsTheBoatToTheColumn() throws Exception {
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.5966, 113.9901);
        // A full cruise throttle moves the boat far enough between columns that their places
        // differ.
        device.boat.params.put("CRUISE_THROTTLE", 100f);
        main = HistoryActivityTest.connect(device, "0");
        // The boat drives north, so the columns have places of their own.
        new Thread(() -> app.gotoAutoApp(22.6066, 113.9901, -1)).start();
        main.findViewById(R.id.right_image_button).performClick();
        Host.frames(main, 600);
        // Drops the columns gathered while connecting, so that history indices count from here.
        DeeperView.historyDeepers.clear();
        HistoryDeeperFragment history = main.deeperFishFragment.historyFragment;
        HistoryDeeperView page = main.findViewById(R.id.history_imageview);

        // Shorter than a page: a tap just past its last column picks nothing.
        sonarUntil(10);
        history.scaleBigButton.performClick();
        Host.idle(100);
        // listData.size() is one past the last column shown.
        goHere(page.listData.size());
        assertNull(ShadowDialog.getLatestDialog());
        main.findViewById(R.id.scale_small_button).performClick();

        // Thirty columns more than a page, so that the seek bar has room to move.
        sonarUntil(DeeperView.numPage + 30);
        history.scaleBigButton.performClick();
        Host.idle(100);
        SeekBar seekBar = main.findViewById(R.id.seek_bar);
        seekBar.setProgress(15);
        // Progress counts in columns: at 15, the page starts with history column 15.
        assertSame(DeeperView.historyDeepers.get(15), page.listData.get(0));
        goHere(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Column 2 of a page that starts at 15 is history column 17.
        final HistoryDeeper column = DeeperView.historyDeepers.get(17);
        Host.waitFor("the boat's new target", () -> Math.abs(device.boat.target[0] - column.lat) < 1e-6, 10000);
        assertEquals(column.lng, device.boat.target[1], 4e-6);

        // Back to the start: the first page.
        seekBar.setProgress(0);
        assertSame(DeeperView.historyDeepers.get(0), page.listData.get(0));
    }
}
