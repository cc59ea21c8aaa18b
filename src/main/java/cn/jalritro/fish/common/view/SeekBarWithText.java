/*
 * Maps a SeekBar's integer progress 0..N onto min..max in steps of inc, where N = round((max -
 * min) / inc), and keeps a label above the bar showing the real value. The title, unit, format and
 * range come from the SeekBarWithText XML attributes.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jalritro.fish.R;

/**
 * A seek bar over minv..maxv in steps of inc, under a line "title value unit" (the value written
 * with formatString). A move by the user goes to the listener.
 */
public class SeekBarWithText extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnTextSeekBarChangedListener {
        void onSeekBarChanged();
    }

    private final TextView textView;
    private final SeekBar seekBar;
    private double min, inc;
    private String title, unit, formatString;
    private OnTextSeekBarChangedListener listener;

    public SeekBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        seekBar = new SeekBar(context);
        addView(textView);
        addView(seekBar);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithText);
        try {
            title = text(a.getString(R.styleable.SeekBarWithText_title));
            unit = text(a.getString(R.styleable.SeekBarWithText_unit));
            formatString = a.getString(R.styleable.SeekBarWithText_formatString);
            if (formatString == null) {
                formatString = "%.1f";
            }
            // When the attributes are absent the range is 0 to 100 in steps of 1; this runs after
            // title, unit and format are set because setMinMaxInc redraws the label.
            setMinMaxInc(a.getFloat(R.styleable.SeekBarWithText_minv, 0), a.getFloat(R.styleable.SeekBarWithText_maxv, 100),
                    a.getFloat(R.styleable.SeekBarWithText_inc, 1));
        } finally {
            a.recycle();
        }
        seekBar.setOnSeekBarChangeListener(this);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public void setMinMaxInc(double min, double max, double inc) {
        this.min = min;
        this.inc = inc;
        // For example, min 0.5, max 3 and inc 0.5 give progress 0..5.
        seekBar.setMax((int) Math.round((max - min) / inc));
        updateText();
    }

    public void setValue(double value) {
        // Rounds to the nearest step, so 1.3 with min 0.5 and inc 0.5 becomes progress 2, read
        // back as 1.5.
        seekBar.setProgress((int) Math.round((value - min) / inc));
        updateText();
    }

    public double getValue() {
        return min + seekBar.getProgress() * inc;
    }

    public void setOnChangedListener(OnTextSeekBarChangedListener listener) {
        this.listener = listener;
    }

    private void updateText() {
        // The unit follows the value with no space, so title Speed, unit m/s and value 2.5 show
        // "Speed 2.5m/s".
        textView.setText(title + " " + String.format(formatString, getValue()) + unit);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateText();
        // setValue also moves the progress, but only drags by the user reach the listener, so a
        // value set in code is not reported back.
        if (fromUser && listener != null) {
            listener.onSeekBarChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
