package com.espressif.iot.esptouch;

/**
 * Stand-in for EspTouch's IEsptouchListener (com.espressif.iot.esptouch, not served): told of each
 * device that took the Wi-Fi settings.
 */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
