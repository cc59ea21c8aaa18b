package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's GoogleMapOptions (see MapView): the app sets no option. */
public final class GoogleMapOptions {
}
