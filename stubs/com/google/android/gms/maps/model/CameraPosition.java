package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CameraPosition (see MapView): where the camera looks, its
 * zoom (Web Mercator level), tilt and bearing (degrees clockwise from north).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        // Tilt is not checked to be in 0..90 here. The Maps SDK throws for a tilt outside that
        // range.
        this.tilt = tilt;
        this.bearing = (bearing % 360 + 360) % 360;
    }
}
