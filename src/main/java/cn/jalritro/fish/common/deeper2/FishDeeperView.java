/*
 * Builds a scrolling history image of depth readings. A drawing thread calls updateDrawFish
 * repeatedly; each call takes the newest reading, either queued by newDraw or fetched from the
 * drone, and appends it to fishDataStore and fishBottomMax. It then recomputes the depth range,
 * passes it to the OnUpdateCoordinateFish listener and renders a new off-screen bitmap in which
 * the previous image moves left by one column and the new reading is drawn at the right. onDraw on
 * the UI thread paints that bitmap and, in detailed mode, can overlay fish icons with depth
 * labels. updateDrawFish depends on init for the drone and listener and on initColor for the
 * paints.
 */
package cn.jalritro.fish.common.deeper2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.fragment.ContentParamFragment;
import cn.jalritro.fish.common.util.ColorUtil;
import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.entity.FishData;

public class FishDeeperView extends AppCompatImageView implements MyApplication.OnDrawListener {
    public static final int DRAW_MODE_DETAILED = 0;
    public static final int DRAW_MODE_SIMPLE = 1;

    /**
     * The off-screen bitmap is this many times taller than the view.
     */
    private static float HEIGHTSCALE = 2.f;
    public  static float dbWidthScale = 1.5f;
    /**
     * Column width in pixels, set from dbWidthScale in the constructor.
     */
    public static int widthScale = 0;

    private int drawMode = DRAW_MODE_DETAILED;
    /**
     * These stay at -1 until the first updateDrawFish call, which takes its else branch and
     * measures the view.
     */
    public int countDatasLen = -1;
    public int width = -1;
    public int realHeight = -1;
    public int height = -1;

    /**
     * Queue filled by newDraw and emptied by the drawing thread, both locking on the list itself.
     */
    public List<FishData> fishDatas = new ArrayList<>();

    /**
     * Deepest depth of each stored column, kept parallel to fishDataStore; its maximum sets coord.
     */
    public List<Float> fishBottomMax = new ArrayList<>();
    public FishData newFishInfo = null;
    /**
     * Current depth range in metres, -1 until first computed; oldCoord holds the range of the
     * previous frame.
     */
    float coord = -1;
    float oldCoord = -1;

    public Bitmap fishBitmap = null;

    private Bitmap bitmap;
    private Paint paints[] = new Paint[256];
    private Paint bitmapPaint = new Paint();
    private Matrix matrix = new Matrix();
    private Path path =new Path();

    public float heightScale;

    private Canvas oldCanvas;
    private Bitmap oldbitmap;

    public boolean cleanFlag = false;
    public boolean isReColor = false;

    FishDrone  drone;

    OnUpdateCoordinateFish updateCF;

    public Paint fontPaint = null;

    public FishDeeperView(Context context, AttributeSet attrs){
        super(context, attrs);
        widthScale = ConvertUtil.dip2px(context,dbWidthScale);
        fishBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_mid_fish);
        int strokeWidth = ConvertUtil.dip2px(getContext(),2);
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(strokeWidth);
        fontPaint.setTextSize(ConvertUtil.dip2px(getContext(),10));
        bitmapPaint.setDither(false);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
    }

    public void initColor() {
        for (int i = 0; i < paints.length; i++) {
            if (paints[i] == null) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setStrokeWidth(widthScale + 1);
                p.setColor(ColorUtil.getColor(i));
                p.setAntiAlias(true);
                paints[i] = p;
            } else{
                paints[i].setColor(ColorUtil.getColor(i));
            }
        }
        // Makes the next frame redraw every stored column with the new colors instead of shifting
        // the old image.
        isReColor = true;
    }

    /**
     * Range is the deepest stored depth plus a margin: 1.8 gives 2.8, 4 gives 5.5, 10 gives 12; an
     * empty list leaves coord unchanged.
     */
    private void initCoordinate() {
        if(fishBottomMax.size() == 0)
            return;
        float max = Collections.max(fishBottomMax);
        if(max <= 2){
            coord = max + 1;
        } else if(max > 2 && max <= 5){
            coord = max + 1.5f;
        } else{
            coord = max + 2;
        }
    }

    public void newDraw(FishDrone fishDrone) {
        synchronized (fishDatas){
            // Queues a clone of the drone's current reading; only the newest queued entry is used
            // by the next frame.
            fishDatas.add(fishDrone.fishData.clone());
        }
    }

    /**
     * Recycles and drops the shown bitmap, after which onDraw draws nothing until a new bitmap is
     * assigned.
     */
    public synchronized void clearBitmap(boolean bl){
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Time of the last accepted update; static, so shared by all instances.
     */
    static long time = 0;

    /**
     * Runs on a drawing thread, not the UI thread: it blocks in sleeps until onDraw clears
     * isDrawing, while the view is shown.
     */
    @Override
    public void updateDrawFish() {
        try {
            Thread.sleep(10);
        } catch (Exception e){}
        // Until the view has been measured, the else branch sets the sizes and canvas instead of
        // drawing.
        if (width > 0 && realHeight > 0 && countDatasLen > 0 && height > 0) {
            // With nothing queued, the drone is polled at most once per 200 ms; queued data is
            // always taken.
            if(new Date().getTime() - time < 200 && fishDatas.size() < 1){
                return;
            }
            time = new Date().getTime();
            try {
                synchronized (fishDatas) {
                    if(fishDatas.size() < 1){
                        FishData fd = drone.fishManager.getFishData();
                        if(fd == null)
                            return;
                        fishDatas.add(fd);
                    }

                    // Only the newest reading is kept; any earlier ones queued since the last
                    // frame are discarded by clear.
                    newFishInfo = fishDatas.get(fishDatas.size() - 1);
                    // The first frame also stores the oldest queued reading; with a single reading
                    // that entry is stored twice.
                    if (fishBottomMax.size() == 0) {
                        fishBottomMax.add(fishDatas.get(0).deepVal);
                        fishDataStore.add(fishDatas.get(0));
                    }
                    fishBottomMax.add(newFishInfo.deepVal);
                    fishDataStore.add(newFishInfo);
                    fishDatas.clear();
                }
                // Each call adds one entry (two on the first), so dropping the oldest keeps both
                // lists at most countDatasLen long.
                if(fishBottomMax.size() > countDatasLen){
                    fishBottomMax.remove(0);
                    fishDataStore.remove(0);
                }

                oldCoord = coord;
                initCoordinate();
                // On the first computed range only the scale is set and nothing is drawn, so later
                // frames have a valid oldCoord to rescale from.
                if(oldCoord < 0){
                    heightScale = height / coord;
                    return;
                }
                heightScale = height / coord;

                updateCF.updateCoordinate(coord);
                updateCF.updateEdge(coord,newFishInfo);
                // A clean request discards history and bitmap, and zeroing width and height sends
                // the next call back to the measuring branch.
                if (cleanFlag) {
                    fishDatas.clear();
                    fishDataStore.clear();
                    fishBottomMax.clear();
                    clearBitmap(true);
                    cleanFlag = false;
                    width = 0;
                    height = 0;
                    return;
                }
                // Each frame is rendered into a new bitmap and only then swapped in, so onDraw
                // shows either the old or the finished new image.
                oldbitmap = Bitmap.createBitmap(width, realHeight, Bitmap.Config.RGB_565);
                oldCanvas.setBitmap(oldbitmap);
                if (drawMode == DRAW_MODE_DETAILED) {
                    if (isReColor) {
                        drawOldCanvasRecolor();
                        isReColor = false;
                    } else{
                        // oldCoord/coord rescales the old image: a range growing from 5 to 6 gives
                        // 0.833, shrinking it vertically so earlier depths stay aligned.
                        drawOldCanvas(oldCoord / coord);
                    }
                } else if (drawMode == DRAW_MODE_SIMPLE) {
                    drawSimpleOldCanvas();
                }
                clearBitmap(false);
                bitmap = oldbitmap;
                // Cleared by onDraw; the loop below waits on it.
                isDrawing = true;
                postInvalidate();
                // Waits for onDraw to show this bitmap before building the next one; a view not
                // shown is not drawn, so then it does not wait.
                while(isDrawing && isShown()){
                    Thread.sleep(10);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else{
            width = getWidth();
            height = getHeight();
            realHeight = (int) (height * HEIGHTSCALE);
            countDatasLen = width / widthScale + 5;
            oldCanvas = new Canvas();
        }
    }

    /**
     * Redraws all stored columns but the oldest (i stops at 1) with the current paints, scale and
     * newest solution; the newest column is at width-widthScale and each older one a column
     * further left.
     */
    private void drawOldCanvasRecolor() {
        oldCanvas.drawColor(ColorUtil.getColor(0));
        float lineWidth = heightScale * newFishInfo.solution + 1;
        for (int i = fishDataStore.size() -  1 ; i > 0; i--) {
            Map<Integer,List<Float>> mapColor = fishDataStore.get(i).mapColor;
            int counter = fishDataStore.size() - i;
            for (int color : mapColor.keySet()) {
                Paint paint = paints[color];
                path.reset();
                for (float y : mapColor.get(color)) {
                    // Each depth becomes a vertical segment lineWidth pixels long starting at
                    // depth*heightScale.
                    path.moveTo(width - widthScale * counter,y * heightScale);
                    path.lineTo(width - widthScale * counter,y * heightScale + lineWidth);
                }
                oldCanvas.drawPath(path,paint);
            }
        }
    }

    // coordScale: ratio of the previous to the current depth range, used to rescale the old bitmap
    private void drawOldCanvas(float coordScale) {

        oldCanvas.drawColor(ColorUtil.getColor(0));
        if(newFishInfo == null)
            return;

        if(heightScale <= 0) {
            return;
        }

        if(bitmap != null && !bitmap.isRecycled()) {
            Rect rc1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The destination is shifted left one column and its height scaled by coordScale: a
            // 1000 px bitmap with scale 0.8 is drawn 800 px high.
            Rect rc2 = new Rect(-widthScale, 0, bitmap.getWidth() - widthScale , (int)(bitmap.getHeight() * coordScale));
            oldCanvas.drawBitmap(bitmap, rc1, rc2, bitmapPaint);
        }

        Map<Integer,List<Float>> mapColor = newFishInfo.mapColor;
        float lineWidth = heightScale * newFishInfo.solution + 1;
        for (int color : mapColor.keySet()) {
            Paint paint = paints[color];
            path.reset();
            for (float y : mapColor.get(color)) {
                // The new reading is drawn as the rightmost column.
                path.moveTo(width - widthScale,y * heightScale);
                path.lineTo(width - widthScale,y * heightScale + lineWidth);
            }
            oldCanvas.drawPath(path,paint);
        }
    }

    /**
     * Simple mode: the old image moves left one column without rescaling, then a yellow line is
     * drawn through the bottom depth of every stored reading and fish icons for the newest one.
     */
    private void drawSimpleOldCanvas() {
        oldCanvas.drawColor(ColorUtil.getColor(0));
        if(bitmap != null && !bitmap.isRecycled()) {
            Rect rc1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect rc2 = new Rect(-widthScale, 0, bitmap.getWidth() - widthScale , bitmap.getHeight());
            oldCanvas.drawBitmap(bitmap, rc1, rc2, bitmapPaint);
        }
        if(fishDataStore != null && fishDataStore.size() > 1){
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(widthScale * 2);
            path.reset();
            for (int i = 0; i < fishDataStore.size(); i++) {
                FishData curFd = fishDataStore.get(i);
                // Entry i sits (size-1-i) columns left of width, so the newest entry lies at x =
                // width.
                float x = width - widthScale * ((fishDataStore.size() - 1)-i);
                float y = curFd.deepVal * heightScale;
                if (i==0){
                    path.moveTo( x, y);
                } else {
                    path.lineTo( x,y);
                }
            }
            oldCanvas.drawPath(path,paint);
        }
        // Only the newest reading's fish are drawn; earlier ones move left with the copied image.
        if(newFishInfo != null && newFishInfo.listFishs != null && !newFishInfo.listFishs.isEmpty()){
            float x = width - widthScale;
            for (float y: newFishInfo.listFishs) {
                oldCanvas.drawBitmap( fishBitmap, x, y * heightScale, bitmapPaint);
            }
        }
    }

    int maxFrontCount = 10;
    float intervalFishDeeper = 0.3f;

    /**
     * Removes from the newest reading's fish depths any within intervalFishDeeper of a fish in up
     * to maxFrontCount preceding readings: 4.2 against an earlier 4.0 is removed.
     */
    public void updateNewFish(){
        if (fishDataStore != null && fishDataStore.size() > 1){
            FishData lastFish = fishDataStore.get(fishDataStore.size()-1);
            List<Float> listNew = lastFish.listFishs;
            List<Float> listDel = new ArrayList<>();
            for (int i=0;i < listNew.size();i++) {
                float newDeep = listNew.get(i);
                boolean good = true;
                // 向前查找maxFrontCount个数据点
                int count = 0;
                for (int j=fishDataStore.size()-2;j>=0;j--){
                    count++;
                    FishData forFish = fishDataStore.get(j);
                    List<Float> listFront = forFish.listFishs;
                    // count is checked after incrementing, so exactly maxFrontCount earlier
                    // readings are compared.
                    if (count > maxFrontCount){
                        break;
                    }
                    for (float front:listFront) {
                        if ( Math.abs(newDeep-front) < intervalFishDeeper ){
                            good = false;
                            break;
                        }
                    }
                    if (!good){
                        break;
                    }
                }
                if (!good){
                    listDel.add(newDeep);
                }
            }
            for (float deep: listDel) {
                // Float.valueOf makes this remove by value (first equal element), not by index.
                listNew.remove(Float.valueOf(deep));
            }
        }
    }

    // Synchronized with clearBitmap, so the drawing thread does not recycle the bitmap while it
    // is drawn.
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if(canvas == null)
            return;
        try {
            if (bitmap == null)
                return;
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            if (drawMode == DRAW_MODE_DETAILED) {
                if(ContentParamFragment.FishIcon) {
                    // Fish icons are drawn over every stored column but the oldest, at the same x
                    // positions drawOldCanvasRecolor uses, each with its depth as text.
                    for (int i = fishDataStore.size() - 1; i > 0; i--) {
                        List<Float> fishs = fishDataStore.get(i).listFishs;
                        float offsetX = getWidth() - (fishDataStore.size() - i) * widthScale;
                        for (float fish : fishs) {
                            canvas.drawBitmap(fishBitmap, offsetX, heightScale * fish, bitmapPaint);
                            canvas.drawText(String.format("%3.1f",fish),10 + offsetX,heightScale * fish,fontPaint);
                        }
                    }
                }
            }
        } catch (Exception e){}
        // Reached after a draw or a caught exception; the early returns above leave isDrawing set.
        isDrawing = false;
    }

    /**
     * Stored readings, oldest first, parallel to fishBottomMax; read by both the drawing thread
     * and onDraw.
     */
    public List<FishData> fishDataStore = new ArrayList<>();
    /**
     * volatile so the drawing thread's wait loop sees the change made by onDraw on the UI thread.
     */
    public volatile boolean isDrawing = false;

    public void setDrawMode(int mode) {
        this.drawMode = mode;
        postInvalidate();
    }

    public void setIsHalf(boolean isHalf) {
        // The drawing thread clears the history on its next update.
        cleanFlag = true;
        postInvalidate();
    }
    public void clean() {
        cleanFlag = true;
    }

    /**
     * Returned without calling super, so events never reach this view's own handling; shared by
     * all instances.
     */
    public static boolean dispatchTouch = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouch;
    }


    public void init(FishDrone fishDrone, OnUpdateCoordinateFish updateCoordinateFish){
        this.drone = fishDrone;
        this.updateCF = updateCoordinateFish;
    }

    /**
     * Signatures match FishCoordinateView.setCoordinate and FishDeeperEdgeView.updateEdge; both
     * are called once per frame with the new range and newest reading.
     */
    public interface OnUpdateCoordinateFish{
        void  updateCoordinate(float coord);
        void  updateEdge(float coord,FishData fishData);
    }
}
