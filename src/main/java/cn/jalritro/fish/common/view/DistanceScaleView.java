/*
 * Draws a white scale bar: a line along the view's bottom edge with short upward ticks at both
 * ends and a "5m" label near the bottom-left. The bar spans whatever width the layout gives the
 * view, while the label text is fixed.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.jalritro.fish.common.util.ConvertUtil;

public class DistanceScaleView extends View{

	Paint pathPaint = null;
	Paint fontPaint = null;
	/**
	 * One path reused for every frame; onDraw clears and rebuilds it.
	 */
	public Path distanceScale = new Path();
	
	public DistanceScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pathPaint = new Paint();
		pathPaint.setColor(Color.WHITE);
		pathPaint.setStrokeWidth(4);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setAntiAlias(true);
		
		fontPaint = new Paint();
		fontPaint.setColor(Color.WHITE);
		fontPaint.setStrokeWidth(1);
		// Text size is 15 dp converted to pixels, so the label scales with screen density.
		fontPaint.setTextSize(ConvertUtil.dip2px(context, 15));
		fontPaint.setStyle(Paint.Style.STROKE);
		fontPaint.setAntiAlias(true);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// rewind empties the path while keeping its storage; without it each redraw would add
		// another copy of the segments.
		distanceScale.rewind();
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		// For a 200 by 30 view this gives ticks from (200,22) to (200,30) and from (0,30) to
		// (0,22), then the baseline from (0,30) to (200,30).
		distanceScale.moveTo(width, height-8);
		distanceScale.lineTo(width,height );
		distanceScale.moveTo(0, height);
		distanceScale.lineTo(0, height-8);
		distanceScale.moveTo(0, height);
		distanceScale.lineTo(width, height);
		distanceScale.close();
		
		canvas.drawPath(distanceScale, pathPaint);
		// The label starts 2 pixels in from the left, with its baseline 5 dp above the bottom edge
		// so it sits above the bar.
		canvas.drawText("5m", 2, height - ConvertUtil.dip2px(getContext(), 5), fontPaint);
		
	}

}
