/*
 * Draws a centred cross-section of one reading: for each color index in the reading's map, a
 * horizontal line at every listed depth whose width grows with the index. updateEdge stores the
 * reading and scale factors and requests a redraw, and onDraw uses them. updateEdge sets the
 * stroke width on every paint, so initColor must have filled the paint array first.
 */
package cn.jalritro.fish.common.deeper2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jalritro.fish.common.util.ColorUtil;

import java.util.List;
import java.util.Map;

import xsc.cn.fishcore.entity.FishData;

public class FishDeeperEdgeView extends AppCompatImageView {

    /**
     * One paint per color index; mapColor keys are used directly as indexes here, so they must lie
     * in 0–255.
     */
    private Paint paints[] = new Paint[256];

    private Path path =new Path();

    private static float MaxW = 255;
    private static float MinW = 5;
    private static float One = 1;
    private static float Two = 2;

    public FishDeeperEdgeView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public void initColor() {
        for (int i = 0; i < paints.length; i++) {
            if (paints[i] == null) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setColor(ColorUtil.getColor(i));
                p.setAntiAlias(true);
                paints[i] = p;
            } else{
                paints[i].setColor(ColorUtil.getColor(i));
            }
        }
    }

    FishData newFishData = null;
    float oneW = 0;
    float heightScale = 0;
    float halfOneH = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is filled with the color of index 0.
        canvas.drawColor(ColorUtil.getColor(0));
        if(newFishData == null)
            return;
        Map<Integer,List<Float>> mapColor = newFishData.mapColor;
        for (int color : mapColor.keySet()) {
            Paint paint = paints[color];
            // Line width is proportional to the index: on a 510 px view oneW is 2, so index 100 is
            // 200 px wide with its left edge at 155, and index 2 (4 px) falls under MinW and is
            // skipped.
            float leftW = oneW * color;
            if(leftW < MinW)
                continue;
            float left = (getWidth() - leftW) / Two;
            path.reset();
            for (float y : mapColor.get(color)) {
                // Depth in metres times heightScale gives pixels; adding half the stroke width
                // puts the stroke's top edge at that depth.
                y = y * heightScale + halfOneH;
                path.moveTo(left,y);
                path.lineTo(left + leftW ,y);
            }
            canvas.drawPath(path,paint);
        }
    }

    /**
     * Ranges of zero or less and views not yet laid out are ignored; a zero coord would make
     * heightScale infinite.
     */
    public void updateEdge(float coord,FishData fishData) {
        if(coord <= 0)
            return;
        if(getHeight() <= 0)
            return;
        newFishData = fishData;
        heightScale = getHeight() / coord ;
        // One resolution step in pixels plus one: a 400 px view with range 4 gives 100 px per
        // metre, so a solution of 0.05 gives 6 px.
        float lineWidth = heightScale * fishData.solution + 1;
        halfOneH = lineWidth / Two;

        for (int i = 0; i < paints.length; i++) {
            paints[i].setStrokeWidth(lineWidth);
        }

        oneW =  (One *getWidth()) / MaxW;
        postInvalidate();
    }
}
