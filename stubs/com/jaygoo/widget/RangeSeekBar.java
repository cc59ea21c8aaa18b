/*
 * A one-thumb bar that turns touches along its track into a value clamped to min..max, then draws
 * the grey track, the filled part and the thumb from that value. The value lives in the SeekBar
 * returned by getLeftSeekBar, and setRange and setProgress keep it within the range.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the RangeSeekBar library (com.jaygoo.widget), which no registry serves: a seek bar
 * with one thumb, drawn plainly as a track and a round thumb. Dragging it moves the thumb and
 * calls the listener's start, change and stop.
 */
public class RangeSeekBar extends View {
    private final boolean vertical;
    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private OnRangeChangedListener listener;

    /**
     * The layout attributes go to View, but none are read here, unlike the library, whose bar
     * takes its mode, range and look from them.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    RangeSeekBar(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(leftSeekBar.progress);
    }

    /** Sets the thumb's value, kept within the range. */
    public void setProgress(float value) {
        leftSeekBar.progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = (int) (4 * thumbRadius());
        int length = (int) (20 * thumbRadius());
        setMeasuredDimension(resolveSize(vertical ? thickness : length, widthMeasureSpec),
                resolveSize(vertical ? length : thickness, heightMeasureSpec));
    }

    /** The track's length in pixels: the bar less a thumb's radius at each end. */
    private float trackLength() {
        return (vertical ? getHeight() : getWidth()) - 2 * thumbRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float along = r + (max > min ? (leftSeekBar.progress - min) / (max - min) : 0) * trackLength();
        float across = (vertical ? getWidth() : getHeight()) / 2f;
        float end = r + trackLength();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.LTGRAY);
        line(canvas, r, end, across);
        paint.setColor(Color.rgb(33, 150, 243));
        line(canvas, r, along, across);
        paint.setColor(Color.WHITE);
        circle(canvas, along, across, r);
        paint.setColor(Color.rgb(33, 150, 243));
        circle(canvas, along, across, r / 2);
    }

    // Along the bar from its minimum's end: rightwards, or upwards when vertical.
    private void line(Canvas canvas, float from, float to, float across) {
        if (vertical) {
            canvas.drawLine(across, getHeight() - from, across, getHeight() - to, paint);
        } else {
            canvas.drawLine(from, across, to, across, paint);
        }
    }

    private void circle(Canvas canvas, float along, float across, float radius) {
        if (vertical) {
            canvas.drawCircle(across, getHeight() - along, radius, paint);
        } else {
            canvas.drawCircle(along, across, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float along = vertical ? getHeight() - event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                float length = trackLength();
                setProgress(min + (along - thumbRadius()) / (length > 0 ? length : 1) * (max - min));
                if (listener != null) {
                    // Both values are the one thumb's, since this bar has no second thumb.
                    listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
        }
        return true;
    }
}
