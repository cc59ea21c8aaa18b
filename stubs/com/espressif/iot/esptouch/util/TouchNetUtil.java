package com.espressif.iot.esptouch.util;

/**
 * Stand-in for EspTouch's TouchNetUtil (com.espressif.iot.esptouch, not served): a BSSID such as
 * "12:34:56:78:9a:bc" as its six bytes.
 */
public class TouchNetUtil {
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
