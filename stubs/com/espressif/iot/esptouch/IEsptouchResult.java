package com.espressif.iot.esptouch;

/**
 * Stand-in for EspTouch's IEsptouchResult (com.espressif.iot.esptouch, not served): the outcome of
 * one SmartConfig run.
 */
public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();
}
