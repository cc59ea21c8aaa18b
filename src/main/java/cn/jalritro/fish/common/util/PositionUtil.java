package cn.jalritro.fish.common.util;

/**
 * Bearings for the auto route (BoatAutoManager).
 */
public class PositionUtil {

    /**
     * The bearing from the boat to the target, in degrees from north clockwise, 0 to 360.
     */
    public static double getAngleByGps(double targetLat, double targetLng, double boatLat, double boatLng) {
        // The initial great-circle bearing from boat to target.
        double lat1 = Math.toRadians(boatLat);
        double lat2 = Math.toRadians(targetLat);
        double dLng = Math.toRadians(targetLng - boatLng);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180; adding 360 before the remainder maps -90 to 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * The angle between two bearings, 0 to 180: 350 and 10 are 20 apart.
     */
    public static double getAngleBetween(double a, double b) {
        // Also right beyond a full turn: 370 and 0 give 10.
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }
}
