/*
 * Draws a depth scale as text and lines: a vertical line at the right edge and six horizontal
 * ticks at fifths of the view height, each labelled with its depth in metres. setCoordinate sets
 * the depth of the bottom tick and asks for a redraw, which can be done from any thread. onDraw
 * clears isCom when it starts and sets it when it ends, and sureComplete polls that flag so
 * another thread can wait for the redraw.
 */
package cn.jalritro.fish.common.deeper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.jalritro.fish.common.util.ConvertUtil;

public class CoordinateView extends AppCompatTextView
{
    public float fontSize = 16;
    public float strokeWidth = 0.6f;

    public volatile boolean isCom;
    public Path pathCoordinate = new Path();
    /**
     * Depth in metres of the bottom tick; with the default 5 the labels run 0.00m, 1.00m … 5.00m.
     */
    float coordinate = 5;
    Paint fontPaint = null;

    public CoordinateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Both sizes are given in dp and converted to pixels once, so after construction the
        // fields hold pixel values.
        fontSize = ConvertUtil.dip2px(context, fontSize);
        strokeWidth = ConvertUtil.dip2px(context, strokeWidth);
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(strokeWidth);
        fontPaint.setAntiAlias(true);
        fontPaint.setTextSize(fontSize);
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        isCom = false;
        pathCoordinate.rewind();
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        pathCoordinate.moveTo(viewWidth, 0);
        pathCoordinate.lineTo(viewWidth, viewHeight);
        for (int i = 0; i < 6; i++)
        {
            pathCoordinate.moveTo(viewWidth, getMeasuredHeight() / 5f * i);
            pathCoordinate.lineTo(0, getMeasuredHeight() / 5f * i);
            // Label baselines sit 5 px above each tick, but the top tick at y 0 would clip the
            // text, so it uses fontSize + 3 instead. Example: height 500 and coordinate 5 give
            // "2.00m" at y 195 for i = 2.
            canvas.drawText(String.format("%3.2f", i * coordinate / 5) + "m", 5, getMeasuredHeight() / 5 * i == 0 ? fontSize + 3 : getMeasuredHeight() / 5 * i - 5, fontPaint);
        }
        pathCoordinate.close();
        canvas.drawPath(pathCoordinate, fontPaint);
        isCom = true;
    }


    public void setCoordinate(float coordinate)
    {
        this.coordinate = coordinate;
        // Cleared here, so sureComplete waits for the pass that draws this coordinate.
        isCom = false;
        postInvalidate();
    }

    // Blocks until the next onDraw pass has finished.
    public void sureComplete()
    {
        while (true)
        {
            try
            {
                // The sleep comes before the check, so each call waits at least 10 ms; an
                // interrupt is caught and the loop keeps polling.
                Thread.sleep(10);
                if (isCom)
                {
                    return;
                }
            } catch (Exception e)
            {
            }

        }

    }
}
