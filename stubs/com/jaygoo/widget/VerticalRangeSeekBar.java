package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for RangeSeekBar's vertical bar (the library is not served; see RangeSeekBar): the minimum at the bottom. */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
