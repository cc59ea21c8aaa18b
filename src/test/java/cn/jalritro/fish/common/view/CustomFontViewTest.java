/*
 * Checks that a value is drawn as three separate texts (whole part, a point and two decimals),
 * with the point kept even under a locale whose separator is a comma.
 */
package cn.jalritro.fish.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The large digits of a value, drawn as its whole part, the point and two decimals. */
@RunWith(RobolectricTestRunner.class)
public class CustomFontViewTest {

    @Test
    public void valueIsDrawnOnACommaDecimalDevice() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CustomFontView view = new CustomFontView(RuntimeEnvironment.getApplication());
            // 12.345 is expected as 12 and 35, so the decimals are rounded, not cut.
            view.setValue(12.345f);
            final List<String> drawn = new ArrayList<>();
            // This canvas records each drawText string in order instead of drawing, so the
            // assertion sees the pieces and their sequence.
            view.onDraw(new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            assertEquals(Arrays.asList("12", ".", "35"), drawn);
        } finally {
            // Restores the default locale for the tests that run after this one.
            Locale.setDefault(before);
        }
    }
}
