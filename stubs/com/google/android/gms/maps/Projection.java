package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps SDK's Projection (see MapView): Web Mercator, the world 256 dp
 * wide at zoom 0 and twice as wide at each level up, the camera target at the view's centre and
 * the bearing pointing up.
 */
public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double halfWidth;
    private final double halfHeight;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density) {
        // Tilt is ignored, so the view always looks straight down. The Maps SDK draws and projects
        // a tilted camera in perspective.
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double dx = x - halfWidth;
        double dy = y - halfHeight;
        // turn the screen offset by the bearing back to north-up
        double wx = centerX + dx * cos - dy * sin;
        double wy = centerY + dx * sin + dy * cos;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new LatLng(latitude, wx / worldSize * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        double dx = worldX(latLng.longitude) - centerX;
        dx -= Math.rint(dx / worldSize) * worldSize; // the shorter way round the antimeridian
        double dy = worldY(latLng.latitude) - centerY;
        return new Point((int) Math.round(halfWidth + dx * cos + dy * sin),
                (int) Math.round(halfHeight - dx * sin + dy * cos));
    }
}
