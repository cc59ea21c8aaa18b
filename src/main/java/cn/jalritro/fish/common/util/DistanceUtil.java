/*
 * Measures the distance in whole meters between two latitude/longitude points using the library's
 * geo helper; main prints one sample distance.
 */
package cn.jalritro.fish.common.util;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.geoTools.GeoTools;

public class DistanceUtil {
    public DistanceUtil() {
    }

    public static int getDistance(double srcLat, double srcLng, double dstLat, double dstLng) {
        Coord2D src = new Coord2D(srcLat, srcLng);
        Coord2D dst = new Coord2D(dstLat, dstLng);

        // The cast truncates toward zero, so 1234.9 m is reported as 1234.
        return (int) GeoTools.getDistance(src, dst).valueInMeters();
    }

    public static void main(String[] args) {
        System.out.println(getDistance(23.152, 103.265, 21.151, 103.265));
    }
}
