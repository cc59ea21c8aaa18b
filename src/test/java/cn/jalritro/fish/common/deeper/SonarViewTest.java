/*
 * Exercises the Bluetooth sonar views under native graphics: the depth scale, the lower-layer
 * spreading tool, the history page and the live chart. Two tests build a first instance only so
 * that a second meets whatever shared state the first leaves, then check that the second behaves
 * as a lone one would. Two others run a view method on a worker thread while the test thread
 * draws, since the scale and the chart each pair a call that waits with a draw that lets it
 * return.
 */
package cn.jalritro.fish.common.deeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.britevel.core.fishing.FishData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.HistoryDeeper;

/** The Bluetooth sonar panel's views: its scale, its chart, its history page, the samples' spread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SonarViewTest {
    private final MyApplication app = (MyApplication) Host.app();

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSecondScaleHasTheSameTextSizeAsTheFirst() {
        // This instance is made and dropped only so that the next one is built second.
        new CoordinateView(app, null);
        CoordinateView second = new CoordinateView(app, null);
        // At xhdpi the expected size is 32 px; any change left by the first instance would show
        // here.
        assertEquals(32f, second.fontPaint.getTextSize(), 0);
    }

    @Test
    public void theScaleWaitsForTheDrawOfItsNewDepth() throws Exception {
        CoordinateView scale = new CoordinateView(app, null);
        scale.layout(0, 0, 100, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        scale.draw(canvas);
        Thread worker = new Thread(() -> {
            scale.setCoordinate(9);
            // sureComplete is expected to block until a draw has taken in the new depth of 9.
            scale.sureComplete();
        });
        worker.start();
        // After 300 ms the worker must still be alive, since no draw has happened since
        // setCoordinate.
        worker.join(300);
        assertTrue("returned before the new depth was drawn", worker.isAlive());
        // This draw should release the worker; the join below then allows up to five seconds.
        scale.draw(canvas);
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aLongLowerLayerIsSplitIntoPiecesWithinIt() {
        // Fifty fresh samples are split, so any random spread is tried many times.
        FishDataTool tool = new FishDataTool(3, app);
        for (int n = 0; n < 50; n++) {
            FishData sample = new FishData(app.drone);
            sample.div = 0.1f;
            sample.mapDown.put(2f, 4f); // 20 div units
            tool.subFishBottom(sample);
            // The layer from 2 to 4 m must come back in at least two pieces, each starting no
            // higher than 2 and ending no lower than 4.
            assertTrue(sample.mapDown.toString(), sample.mapDown.size() >= 2);
            for (Map.Entry<Float, Float> piece : sample.mapDown.entrySet()) {
                assertTrue(sample.mapDown.toString(), piece.getKey() >= 2f && piece.getValue() <= 4f);
            }
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSecondToolSpreadsTheLowerLayerAsTheFirstDoes() {
        // As in the scale test, the first tool exists only so that the next one is built second.
        new FishDataTool(3, app);
        FishDataTool second = new FishDataTool(3, app);
        FishData sample = new FishData(app.drone);
        sample.div = 0.1f;
        sample.mapDown.put(10f, 10.2f);
        // Two dp are four px here: each frame moves the layer by up to two div units either way.
        for (int n = 0; n < 20; n++) {
            // Twenty calls each yield frames; every start below 1 is skipped, and the rest must
            // stay within 0.2 of 10, two div units of 0.1, plus a small rounding margin.
            for (FishData frame : second.getFishDatas(sample, sample)) {
                for (float start : frame.mapDown.keySet()) {
                    if (start > 1) {
                        assertEquals(10f, start, 0.2f + 1e-4f);
                    }
                }
            }
        }
    }

    @Test
    public void aHistoryPassedInBeforeLayoutIsDrawnToItsDepth() {
        FishData sample = new FishData(app.drone);
        // Surface 1 m and bed from 5 to 6 m give the 7 m scale described below.
        sample.surfaceLen = 1;
        sample.bottomBegin = 5;
        sample.bottomEnd = 6;
        HistoryDeeperView page = new HistoryDeeperView(app);
        // The history is handed over before layout, so the page must keep it until it has a size.
        page.startDraw(Collections.singletonList(new HistoryDeeper(0, 0, 5, Collections.singletonList(sample), new Date())));
        page.layout(0, 0, 300, 210);
        Bitmap shot = Bitmap.createBitmap(300, 210, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        // A 7 m scale over 210 px: the surface runs to 30 px, the river bed from 180 px.
        assertEquals(Color.rgb(139, 115, 85), shot.getPixel(0, 15));
        assertEquals(Color.BLACK, shot.getPixel(0, 195));
    }

    @Test
    public void theScaleIsToldTheDepthBeforeTheChartHasAnImage() throws Exception {
        float[] told = {0};
        DeeperView chart = new DeeperView(app, null);
        // The callback records the last depth the chart gives its scale.
        chart.init(coord -> told[0] = coord, app.soundPool);
        chart.layout(0, 0, 300, 200);
        app.drone.fishData.deep = 3;
        chart.newDraw(app.drone);
        // Updates are driven every 140 ms until the chart has a coordinate of its own.
        while (chart.coord <= 0) {
            Thread.sleep(140);
            chart.updateDrawFish();
        }
        // A depth of 3 gives a 5 m scale.
        assertEquals(5f, told[0], 0);
        app.drone.fishData.deep = 8;
        chart.newDraw(app.drone);
        Thread.sleep(140);
        // The update runs on a worker, and the test thread draws only while isDrawing is set, so
        // the update can finish only through a draw.
        Thread worker = new Thread(chart::updateDrawFish);
        worker.start();
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        Host.waitFor("the chart drawn", () -> {
            if (chart.isDrawing) {
                chart.draw(canvas);
            }
            return !worker.isAlive();
        }, 10000);
        // A depth of 8 gives a 10 m scale.
        assertEquals(10f, told[0], 0);
    }
}
