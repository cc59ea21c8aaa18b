/*
 * Checks that a heading is shown as one of the eight given labels followed by the angle, with one
 * decimal, in parentheses.
 */
package cn.jalritro.fish.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** The status bar's heading text: sectors and angles outside 0..360. */
public class DirectionUtilTest {
    private final DirectionUtil util = new DirectionUtil(new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"});

    @Test
    public void headingNamesItsSectorAndWrapsAngles() {
        Locale.setDefault(Locale.US);
        assertEquals("N(10.0)", util.getDirection(10));
        assertEquals("NE(16.0)", util.getDirection(16));
        assertEquals("S(180.0)", util.getDirection(180));
        // -30 prints as 330 and 370 as 10, so the angle is wrapped before the label and the number
        // are taken from it.
        assertEquals("NW(330.0)", util.getDirection(-30));
        assertEquals("N(10.0)", util.getDirection(370));
    }
}
