package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's UiSettings (see MapView). The plain map pans by dragging and
 * zooms by pinching while zoom gestures are on; it has no compass, zoom buttons, rotate gesture or
 * toolbar, so those switches have nothing to show or hide.
 */
public final class UiSettings {
    boolean zoomGesturesEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
