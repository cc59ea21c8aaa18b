/*
 * updateChannel stores the latest pulse width and widens the seen range, and onDraw maps value,
 * min and max onto a bar across the view's width. getMin and getMax expose the range seen so far.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.jalritro.fish.common.util.ConvertUtil;

/**
 * One RC channel on the calibration page: a bar over 800..2200 us with the live pulse width and
 * the lowest and highest seen since init() (0 while none is seen).
 */
public class ChannelView extends View {
    private static final int LOW = 800, HIGH = 2200;
    private int value, min, max;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(ConvertUtil.dip2px(context, 14));
    }

    public void init() {
        value = min = max = 0;
        invalidate();
    }

    public void updateChannel(int pwm) {
        value = pwm;
        // min is 0 after init, so the first reading always becomes the minimum.
        if (min == 0 || pwm < min) {
            min = pwm;
        }
        if (pwm > max) {
            max = pwm;
        }
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    private float x(int pwm) {
        // Clamps to LOW..HIGH first, then scales linearly, so on a 700 px view 1500 us gives 700 *
        // 700 / 1400 = 350 px, and 2500 us lands on the right edge.
        return getWidth() * (float) (Math.min(Math.max(pwm, LOW), HIGH) - LOW) / (HIGH - LOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), h, paint);
        // max stays 0 until a reading arrives, so the range band and the 6 px value marker appear
        // only after the first update.
        if (max > 0) {
            paint.setColor(0xff90caf9);
            canvas.drawRect(x(min), 0, x(max), h, paint);
            paint.setColor(0xff1565c0);
            canvas.drawRect(x(value) - 3, 0, x(value) + 3, h, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText(min + "  " + value + "  " + max, 0, getHeight() - paint.descent(), paint);
    }
}
