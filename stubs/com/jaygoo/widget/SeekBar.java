package com.jaygoo.widget;

/** Stand-in for RangeSeekBar's thumb (the library is not served; see RangeSeekBar): its value. */
public class SeekBar {
    float progress;

    public float getProgress() {
        return progress;
    }
}
