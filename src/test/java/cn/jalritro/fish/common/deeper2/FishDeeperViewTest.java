/*
 * Checks that the Wi-Fi sonar chart in simple mode draws the river bed as a yellow line that
 * follows a step in depth. Forty samples are fed through newDraw and updateDrawFish, one update
 * per sample, and then a single draw into a bitmap is inspected pixel by pixel.
 */
package cn.jalritro.fish.common.deeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.entity.FishData;

/** The Wi-Fi sonar panel's chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FishDeeperViewTest {

    @Test
    public void simpleModeDrawsTheBottomAsALine() {
        MyApplication app = (MyApplication) Host.app();
        FishDrone drone = app.fishDrone;
        FishDeeperView chart = new FishDeeperView(app, null);
        chart.init(drone, new FishDeeperView.OnUpdateCoordinateFish() {
            public void updateCoordinate(float coord) {
            }

            public void updateEdge(float coord, FishData fishData) {
            }
        });
        // Colours are set up before drawing, so the bed line is drawn in yellow.
        chart.initColor();
        chart.setDrawMode(FishDeeperView.DRAW_MODE_SIMPLE);
        chart.layout(0, 0, 200, 200);
        // The first update, with no samples yet, gives the chart its measured size before data
        // arrives.
        chart.updateDrawFish(); // measures the view
        // 20 samples at 1 m, then 20 at 4 m: a 5.5 m scale, the bottom a step from 36 px to 145 px.
        for (int n = 0; n < 40; n++) {
            drone.fishData.deepVal = n < 20 ? 1 : 4;
            chart.newDraw(drone);
            chart.updateDrawFish();
        }
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        // The deep samples are the last 20 and each takes widthScale px, so the step lies 20 ×
        // widthScale px left of the 200 px edge; the shallow bed is checked 20 px left of it.
        int step = 200 - FishDeeperView.widthScale * 20;
        assertEquals(Color.YELLOW, shot.getPixel(step - 20, 36));
        // x 190 lies within the deep part, at the 145 px bed row.
        assertEquals(Color.YELLOW, shot.getPixel(190, 145));
        // Below the shallow part and above the deep one lies water only.
        assertNotEquals(Color.YELLOW, shot.getPixel(step - 10, 50));
    }
}
