/*
 * Renders a scrolling strip of colored vertical segments, one column of widthScale pixels per
 * FishData sample, into an off-screen RGB_565 bitmap that onDraw copies to the screen.
 * drawAllFishDatas rebuilds the whole strip from a list. drawFishData appends one sample by
 * redrawing the previous bitmap one column to the left, rescaled for the new depth range, with the
 * newest column at the right. Both methods cap fishDataStore and fishBottomMax, derive coord and
 * heightScale, and push coord to the coordinate view, so setFishCoordView must be called first.
 * They then sleep in 10 ms steps until onDraw clears isDrawing or isRun turns false, so they
 * belong on a background thread.
 */
package cn.jalritro.fish.common.deeper2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.util.ColorUtil;
import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xsc.cn.fishcore.entity.FishData;

public class HistoryFishDeeperView extends AppCompatImageView {
	
	private Canvas oldCanvas;
    /**
     * -1 means not yet measured, and the drawing methods read the view size on first use.
     * realHeight is HEIGHTSCALE times height, so 400 gives 800; onDraw places the bitmap at 0,0,
     * so only its top half is on screen.
     */
    public int width = -1,realHeight = -1,height=-1;
    public List<FishData> fishDataStore = new ArrayList<>();
    public List<Float> fishBottomMax = new ArrayList<>();
    private static float HEIGHTSCALE = 2;//高度范围
    public static int widthScale; //每个数据所占的宽度
    public static float dbWidthScale = 1.5f; //放大系数
    public float heightScale; 
    /**
     * Maximum samples kept, set to width / widthScale + 5: for example 1080 / 3 + 5 = 365, and the
     * five extra columns land past the left edge.
     */
    public static int countDatasLen = -1;
    private Paint[] paints = new Paint[256];
    private Paint bitmapPaint = new Paint();
    private Path path = new Path();
    public volatile boolean cleanFlag = false,isDrawing = false,isRun = true;
	private Bitmap oldbitmap, bitmap;
	FishCoordinateView coordView = null;
	/**
	 * coord is the depth at the bottom of the view and stays -1 until initCoordinate runs;
	 * oldCoord keeps the previous value so the old image can be rescaled.
	 */
	float coord=-1,oldCoord=-1;
	
	public HistoryFishDeeperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		widthScale = ConvertUtil.dip2px(context, dbWidthScale);
		
		//初始化颜色
		if (!ColorUtil.isInitColor)
			ColorUtil.initColor(
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_fish_2));
		for (int i = 0; i < paints.length; i++) {
			if (paints[i] == null) {
				Paint pTempPaint = new Paint();
				pTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				pTempPaint.setStrokeWidth(widthScale + 1);
				pTempPaint.setColor(ColorUtil.getColor(i));
				pTempPaint.setAntiAlias(true);
				paints[i] = pTempPaint;
			} else {
				paints[i].setColor(ColorUtil.getColor(i));
			}
		}
	}
	
	/**
	 * Pads the deepest stored value to set coord: up to 2 adds 1, up to 5 adds 1.5, deeper adds 2,
	 * so 4.2 gives 5.7. An empty list leaves coord as it was.
	 */
	private void initCoordinate() {
		if(fishBottomMax.size() == 0) return;
		float max = Collections.max(fishBottomMax);
		if(max <= 2.0f) {
			coord = max + 1;
		} else if(max > 2.0f && max <= 5.0f) {
			coord = max + 1.5f;
		} else {
			coord = max + 2.0f;
		}
	}

	public synchronized void clearBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	// Synchronized with clearBitmap, so the drawing thread does not recycle the bitmap while it
	// is drawn.
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if(canvas == null) return;
		try {
			if (bitmap == null) return;
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		} catch (Exception e) {
		}
		isDrawing = false;
	}
	
	/**
	 * 一次性绘制全部历史数据
	 */
	public void drawAllFishDatas(List<FishData> datas) {
		// Stored data is walked from the first (oldest) element to the last, as live samples are
		// appended, and the oldest entries are dropped once there are more than countDatasLen. The
		// stores end up holding at most countDatasLen items.
		fishBottomMax.clear();
		fishDataStore.clear();
		if (width <= 0 || realHeight <= 0 || countDatasLen <= 0
				|| height <= 0) {
			width = getWidth();
			height = getHeight();
			realHeight = (int) (HEIGHTSCALE * height);
			countDatasLen = width / widthScale + 5;
			oldCanvas = new Canvas();
		}
		try {
			FishData fishData = null;
			for(int i = 0; i < datas.size(); i++) {
				fishData = datas.get(i);
				fishBottomMax.add(fishData.deepVal);
				fishDataStore.add(fishData);
				if (fishBottomMax.size() > countDatasLen) {
					fishBottomMax.remove(0);
					fishDataStore.remove(0);
				}
			}
			initCoordinate();
			// Pixels per depth unit, taken from the visible height rather than realHeight: height
			// 400 and coord 5.7 give about 70.2.
			heightScale = height/coord;
			coordView.setCoordinate(coord);
			oldCoord = coord;
			
			oldbitmap = Bitmap.createBitmap(width, realHeight,
					Bitmap.Config.RGB_565);
			oldCanvas.setBitmap(oldbitmap);
			drawOldAllCanvas(fishDataStore);

			clearBitmap();
			this.bitmap = oldbitmap;
			// Set before postInvalidate so the wait below lasts until onDraw has run for this
			// bitmap.
			isDrawing = true;
			postInvalidate();
			Log.i("mylog", "deeper开始");
			while(isDrawing && isRun) Thread.sleep(10);
			Log.i("mylog", "deeper结束");
		} catch(Exception e) {
			Log.i("jjj", "kkkk");
		}
	}
	

	/**
	 * 追加绘制一条数据，首次调用时只初始化尺寸
	 */
	public void drawFishData(FishData fishData) {
		try {
			// The first call only measures the view and builds the canvas; its sample is neither
			// stored nor drawn.
			if (width <= 0 || realHeight <= 0 || countDatasLen <= 0
					|| height <= 0) {
				width = getWidth();
				height = getHeight();
				realHeight = (int) (HEIGHTSCALE * height);
				countDatasLen = width / widthScale + 5;
				oldCanvas = new Canvas();
			} else {
				fishBottomMax.add(fishData.deepVal);
				fishDataStore.add(fishData);
				if (fishBottomMax.size() > countDatasLen) {
					fishBottomMax.remove(0);
					fishDataStore.remove(0);
				}
				// The old value is saved before recomputing. On the first drawn sample the -1 is
				// replaced, so the ratio passed below is 1.
				oldCoord = coord;
				initCoordinate();
				if(oldCoord < 0 ) oldCoord = coord;
				heightScale = height/coord;
				coordView.setCoordinate(coord);
				// Clearing runs after coord is set, so the new sample still sets the scale. The
				// lists no longer hold that sample, and no old bitmap is copied.
				if (cleanFlag) {
					fishDataStore.clear();
					fishBottomMax.clear();
					clearBitmap();
					cleanFlag = false;
				}
				oldbitmap = Bitmap.createBitmap(width, realHeight,
						Bitmap.Config.RGB_565);
				oldCanvas.setBitmap(oldbitmap);
				// oldCoord/coord rescales the old image: when coord rises from 5 to 6, an
				// 800-pixel-high bitmap is drawn 666 pixels high.
				drawOldCanvas(oldCoord/coord, fishData);

				clearBitmap();
				this.bitmap = oldbitmap;
				isDrawing = true;
				postInvalidate();
				while(isDrawing && isRun) Thread.sleep(10);
			}
		} catch(Exception e) {
		}
	}
	

	private void drawOldAllCanvas(List<FishData> fishDatas) {
		Map<Integer,Path> paths = new HashMap<Integer,Path>();
		for (int i = 0; i < fishDatas.size(); i++) {
			FishData fishData = fishDatas.get(i);
			Map<Integer, List<Float>> mapColor = fishData.mapColor;
			Path path;
			float lineWidth = fishData.solution * heightScale + 1.0f;
			for (int color : mapColor.keySet()) {
				if(!paths.containsKey(color)) {
					path = new Path();
					paths.put(color, path);
				} else {
					path = paths.get(color);
				}
				List<Float> ys = mapColor.get(color);
				for (int j = 0; j < ys.size(); j++) {
					float y = ys.get(j);
					// The last (newest) item is drawn one column left of the right edge, each
					// older one a column further left.
					path.moveTo(width - widthScale * (fishDatas.size() - i), y * heightScale);
					path.lineTo(width - widthScale * (fishDatas.size() - i), y * heightScale + lineWidth);
				}
			}
		}
		
		for (Map.Entry<Integer, Path> entry : paths.entrySet()) {
			oldCanvas.drawPath(entry.getValue(), paints[entry.getKey()]);
        }
	}
	
	private void drawOldCanvas(float coordScale,FishData data) {
		oldCanvas.drawColor(ColorUtil.getColor(0));
		
		if(data != null && heightScale > 0) {
			// bitmap still holds the previous frame here; after clearBitmap, or on the first call,
			// it is null and only the new column is drawn.
			if (bitmap != null && !bitmap.isRecycled()) {
				Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// Moves the old image one column to the left and scales its height by coordScale.
				Rect rect2 = new Rect(-widthScale, 0, bitmap.getWidth() - widthScale,
						(int) (bitmap.getHeight() * coordScale));
				oldCanvas.drawBitmap(bitmap, rect1, rect2, bitmapPaint);
			}
			Map<Integer, List<Float>> mapColor = data.mapColor;
			float lineWidth = data.solution * heightScale + 1.0f;
			for (int color : mapColor.keySet()) {
				Paint p = paints[color];
				path.reset();
				List<Float> ys = mapColor.get(color);
				for (int i = 0; i < ys.size(); i++) {
					float y = ys.get(i);
					// Same x as the newest item in drawOldAllCanvas, so appended columns line up
					// with a full redraw.
					path.moveTo(width - widthScale, y * heightScale);
					path.lineTo(width - widthScale, y * heightScale + lineWidth);
				}
				oldCanvas.drawPath(path, p);
			}
		}
	}

	public void setFishCoordView(FishCoordinateView coordView) {
		this.coordView = coordView;
	}
}
