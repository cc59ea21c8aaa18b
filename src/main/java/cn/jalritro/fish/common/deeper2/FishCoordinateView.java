/*
 * Draws a depth scale over the text view: a vertical line along the right edge and six evenly
 * spaced horizontal lines from top to bottom, each labelled in metres from zero down to the
 * current range. setCoordinate stores a new range and requests a redraw from any thread; isCom is
 * false while onDraw builds and draws the path and true once it has been drawn.
 */
package cn.jalritro.fish.common.deeper2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.jalritro.fish.common.util.ConvertUtil;

public class FishCoordinateView extends AppCompatTextView {

    public boolean isCom;
    public Path pathCoordinate = new Path();

    float coordinate = 3;
    public  float fontSize = 16;
    public  float strokeWidth = 0.6f;


    Paint fontPaint = null;

    public FishCoordinateView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Sizes are given in dp and converted to pixels once, here.
        fontSize = ConvertUtil.dip2px(context,fontSize);
        strokeWidth =  ConvertUtil.dip2px(context,strokeWidth);
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(strokeWidth);
        fontPaint.setAntiAlias(true);
        fontPaint.setTextSize(fontSize);
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        isCom = false;
        // rewind empties the path so each frame draws only its own lines.
        pathCoordinate.rewind();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        pathCoordinate.moveTo(w,0);
        pathCoordinate.lineTo(w,h);


        for (int i = 0; i < 6; i++) {
            pathCoordinate.moveTo(w,getMeasuredHeight()/5.0f * i);
            pathCoordinate.lineTo(0,getMeasuredHeight()/5.0f * i);
            // Each label is coordinate*i/5 with one decimal, so a range of 3 gives 0.0m, 0.6m,
            // 1.2m … 3.0m; the top label sits at fontSize+3 so it stays inside the view, and the
            // others sit 5 pixels above their line.
            canvas.drawText(String.format("%3.1f",(coordinate * i)/5) + "m",5,getMeasuredHeight()/5 * i == 0 ? fontSize + 3 : getMeasuredHeight()/5 * i - 5,fontPaint);
        }
        pathCoordinate.close();

        canvas.drawPath(pathCoordinate,fontPaint);
        isCom = true;
    }

    public void setCoordinate(float coord){
        coordinate = coord;
        postInvalidate();
    }
}
