/*
 * Builds a 100 m square near latitude 30 from metre offsets and checks the survey grid GridBuilder
 * makes for it: the exact waypoint path for two line angles, the point count and the path length,
 * and that a two-point polygon or zero spacing makes generate throw.
 */
package org.britevel.core.mission.survey.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.polygon.Polygon;
import org.junit.Test;

/** The survey grid over a 100 m square: lines at 20, 50 and 80 m, run back and forth from the origin's side. */
public class GridBuilderTest {
    private static final double LAT = 30, LNG = 120;
    /**
     * On a sphere of radius 6371000 m this is about 8.99e-6 degrees per metre.
     */
    private static final double M = 180 / (Math.PI * 6371000); // degrees of latitude per metre

    private static Coord2D at(double east, double north) {
        // East offsets are divided by cos(30°) ≈ 0.866 because a degree of longitude is shorter at
        // that latitude.
        return new Coord2D(LAT + north * M, LNG + east * M / Math.cos(Math.toRadians(LAT)));
    }

    private static Polygon square() {
        Polygon polygon = new Polygon();
        polygon.addPoints(Arrays.asList(at(0, 0), at(100, 0), at(100, 100), at(0, 100)));
        return polygon;
    }

    /**
     * Takes east, north pairs and compares latitude and longitude separately within 1e-7 degrees,
     * about 1 cm.
     */
    private static void assertPath(List<Coord2D> points, double... eastNorth) {
        assertEquals(eastNorth.length / 2, points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals("lat " + i, at(0, eastNorth[2 * i + 1]).getLat(), points.get(i).getLat(), 1e-7);
            assertEquals("lng " + i, at(eastNorth[2 * i], 0).getLng(), points.get(i).getLng(), 1e-7);
        }
    }

    @Test
    public void squareGridStartsAtTheOriginsCorner() throws Exception {
        Polygon polygon = square();
        assertEquals(10000, polygon.getArea().valueInSqMeters(), 1);

        // north-south lines from the south-west corner
        Grid grid = new GridBuilder(polygon, 0, 30, at(-10, -10)).generate();
        // Lines sit at the origin's east offset plus multiples of 30 (-10 + 30 = 20, then 50 and
        // 80) and alternate direction, starting northwards.
        assertPath(grid.gridPoints, 20, 0, 20, 100, 50, 100, 50, 0, 80, 0, 80, 100);
        assertEquals(6, grid.getNumberPoints());
        // Three 100 m lines plus two 30 m moves between them give 360 m.
        assertEquals(3 * 100 + 2 * 30, grid.getLength().valueInMeters(), 0.5);

        // east-west lines from the north-east corner
        grid = new GridBuilder(polygon, 90, 30, at(110, 110)).generate();
        // From 110 north the lines fall at 80, 50 and 20, starting at the east edge.
        assertPath(grid.gridPoints, 100, 80, 0, 80, 0, 50, 100, 50, 100, 20, 0, 20);
    }

    @Test
    public void noGridWithoutThreePointsOrSpacing() {
        Polygon line = new Polygon();
        line.addPoints(Arrays.asList(at(0, 0), at(100, 0)));
        for (GridBuilder builder : Arrays.asList(new GridBuilder(line, 0, 30, at(0, 0)),
                new GridBuilder(square(), 0, 0, at(0, 0)))) {
            try {
                builder.generate();
                fail();
            } catch (Exception expected) {
            }
        }
    }
}
