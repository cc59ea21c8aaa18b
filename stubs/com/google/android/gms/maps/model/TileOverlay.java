package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileOverlay (see MapView). The app names the type, but its
 * Google backend adds no tile overlay (GoogleMapEntity.addTileOverlay returns null), so no map
 * ever holds one and removing has nothing to take off.
 */
public final class TileOverlay {
    public void remove() {
    }
}
