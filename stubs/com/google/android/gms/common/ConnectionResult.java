package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (the real service is on no machine here): only the
 * result code that the app compares with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
