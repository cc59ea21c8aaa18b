/*
 * Draws a scrolling sonar-style image of the water column from successive drone readings. newDraw
 * stores the latest reading and updateDrawFish, the draw-listener callback, takes at most one
 * reading per 130 ms into a window of numPage readings. Each accepted tick derives the depth scale
 * from the deepest reading in the window and stretches the old image to it. It then copies the
 * image one column to the left into a new bitmap and paints the new coloured layers at the right
 * edge. onDraw shows that bitmap plus fish icons, and updateDrawFish blocks its caller until that
 * drawing pass has run.
 */
package cn.jalritro.fish.common.deeper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.HistoryDeeper;
import cn.jalritro.fish.common.fragment.ContentParamFragment;
import cn.jalritro.fish.common.helper.SoundPoolHelper;
import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.britevel.core.drone.Drone;
import org.britevel.core.fishing.FishData;

public class DeeperView extends AppCompatImageView implements MyApplication.OnDrawListener {

    /**
     * Static, so shared by every instance; each drawn tick adds one entry with position, depth and
     * the painted samples.
     */
    public static List<HistoryDeeper> historyDeepers = new ArrayList<>();
    public boolean cleanFlag = false;
    public List<FishData> fishDataStore = new ArrayList<>();
    public List<FishData> playFishInfos = new ArrayList<>();
    public Bitmap fishBitmap = null;
    /**
     * Pixel width of one reading's column, from dbWidthScale in dp.
     */
    public static int widthScale = 0;
    public static float dbWidthScale = 3f;
    public static int width = -1; // 图的宽度
    /**
     * Readings kept in fishDataStore: screen width over column width plus 2. Example: 1080 px wide
     * and 9 px columns give 122.
     */
    public static int numPage = -1;
    public static boolean dispatchTouch = false;
    public static int height = -1; // 图的高度
    public static int realHeight = -1; // 图的高度
    /**
     * Pixels per metre, height / coord.
     */
    public float heightScale = 0;
    public SoundPoolHelper soundPool;
    private static float defaultCoord = 5.0f;
    float coord;
    float oldCoord;
    OnUpdateCoordinateFish updateCF;
    private Bitmap bitmap;
    private Bitmap oldbitmap;
    private Paint paint;
    private Paint paintBlock;
    private Paint paintSurface;
    private Paint paintMid;
    private Paint paintBotUp;
    private Paint paintBotDown;
    private Paint paintDown;
    private Paint paintSample;
    private Paint fontPaint;
    private Canvas oldCanvas = new Canvas();
    private Matrix matrix = new Matrix();
    private Path path = new Path();
    private FishDataTool fishTool = null;
    /**
     * The bitmap is made 1.2 times the view height, so the bottom fill reaches past the visible
     * area.
     */
    private static float HEIGHTSCALE = 1.2f;
    /**
     * Holds the depth of each reading in fishDataStore at the same index; its maximum sets coord.
     */
    public List<Float> fishBottomMax = new ArrayList<>();
    public FishData newFishData = null;
    public FishData oldFishData = null;
    public FishData fishData = null;
    /**
     * Tells updateDrawFish whether newDraw has supplied a new reading since the last tick.
     */
    public FishData lastTakenFishData = null;
    /**
     * Set before postInvalidate and cleared by onDraw, so updateDrawFish can wait for the redraw.
     */
    public volatile boolean isDrawing = false;
    Drone drone = null;
    /**
     * Time in ms of the last accepted tick; it starts at 0, so the first tick passes the throttle.
     */
    private static long time;

    public interface OnUpdateCoordinateFish {
        void updateCoordinate(float coord);
    }

    public void newDraw(Drone drone) {
        // The drone is kept for its GPS position, which updateDrawFish records in each history
        // entry.
        this.drone = drone;
        fishData = drone.fishData.clone();
    }

    public DeeperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        widthScale = ConvertUtil.dip2px(context, dbWidthScale);
        numPage = (width / widthScale) + 2;
        fishTool = new FishDataTool((int) dbWidthScale, context);
    }

    public void init(OnUpdateCoordinateFish updateCF, SoundPoolHelper _soundPool) {
        this.soundPool = _soundPool;
        this.updateCF = updateCF;
        fishBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_mid_fish);
        paint = new Paint();
        int px2 = ConvertUtil.dip2px(getContext(), 2);
        paintBlock = new Paint();
        paintBlock.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBlock.setStrokeWidth(px2);
        paintBlock.setColor(Color.argb(255, 0, 0, 0));
        paintSurface = new Paint();
        paintSurface.setColor(Color.argb(255, 139, 115, 85));
        paintSurface.setStrokeWidth(px2);
        paintSurface.setStyle(Paint.Style.FILL_AND_STROKE);
        paintMid = new Paint();
        paintMid.setStyle(Paint.Style.FILL_AND_STROKE);
        paintMid.setStrokeWidth(px2);
        paintMid.setColor(Color.YELLOW);
        paintBotUp = new Paint();
        paintBotUp.setColor(Color.argb(255, 0, 255, 0));
        paintBotUp.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBotUp.setStrokeWidth(px2);
        paintBotDown = new Paint();
        paintBotDown.setColor(Color.rgb(255, 150, 0));
        paintBotDown.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBotDown.setStrokeWidth(px2);
        paintDown = new Paint();
        paintDown.setColor(Color.argb(160, 255, 100, 0));
        paintDown.setStyle(Paint.Style.FILL_AND_STROKE);
        paintDown.setStrokeWidth(px2);
        paintSample = new Paint();
        paintSample.setColor(Color.argb(255, 255, 200, 0));
        paintSample.setStyle(Paint.Style.FILL_AND_STROKE);
        paintSample.setStrokeWidth(px2);
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(px2);
        fontPaint.setTextSize(ConvertUtil.dip2px(getContext(), 13));
    }

    public void cleanUpMemory() {
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Halving and doubling act on static fields, so every instance sees the change; with integer
     * division an odd numPage such as 123 halves to 61 and doubles back to 122.
     */
    public void setIsHalf(boolean isHalf) {
        if (isHalf) {
            DeeperView.width = DeeperView.width / 2;
            DeeperView.numPage = DeeperView.numPage / 2;
        } else {
            DeeperView.width = DeeperView.width * 2;
            DeeperView.numPage = DeeperView.numPage * 2;
        }

        // The wipe itself happens on the next accepted tick in updateDrawFish.
        this.cleanFlag = true;
        postInvalidate();
    }

    public void clean() {
        this.cleanFlag = true;
        postInvalidate();
    }

    // Synchronized: the drawing thread recycles the bitmap and changes fishDataStore only under
    // this view's lock, so neither changes while they are drawn.
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        if (ContentParamFragment.FishIcon) {
            // Index 0, the oldest reading, is skipped; the newest gets layNum 1 and so sits one
            // column in from the right edge.
            for (int i = fishDataStore.size() - 1; i > 0; i--) {
                int layNum = fishDataStore.size() - i;
                Set<Float> locs = fishDataStore.get(i).fish;
                float x = getWidth() - (layNum * widthScale);
                Iterator<Float> it = locs.iterator();
                while (it.hasNext()){
                    float loc = it.next();
                    canvas.drawBitmap(fishBitmap, x, loc * heightScale, paint);
                    canvas.drawText(String.format("%3.1f", loc), 10 + x, loc * heightScale, fontPaint);
                }
            }
        }
        // Releases updateDrawFish, which spins until this flag clears.
        isDrawing = false;
    }

    private void drawOldBitmap() {
        oldCanvas.drawColor(Color.argb(0, 0, 0, 0));

        // New samples go in the rightmost column, and the old image is copied widthScale pixels to
        // the left, so the picture scrolls one column per tick.
        int startX = getWidth() - DeeperView.widthScale;
        // Splits a column into samples: widthScale 9 with dbWidthScale 3 gives 3 px, so sample i
        // sits at startX + 3i.
        int lineSpacing = (int) (DeeperView.widthScale * (1f / dbWidthScale));
        if (bitmap != null) {
            oldCanvas.drawBitmap(bitmap, -DeeperView.widthScale, 0, paint);
        }

        path.reset();
        for (int i = 0; i < playFishInfos.size(); i++) {
            path.moveTo(startX + lineSpacing * i, 0f);
            path.lineTo(startX + lineSpacing * i, playFishInfos.get(i).surfaceLen * heightScale);
        }
        oldCanvas.drawPath(path, paintSurface);

        // Each layer is one path in one paint, drawn in this order, so later layers cover earlier
        // ones where they overlap.
        path.reset();
        for (int i = 0; i < playFishInfos.size(); i++) {
            path.moveTo(startX + lineSpacing * i, playFishInfos.get(i).bottomEnd * heightScale);
            path.lineTo(startX + lineSpacing * i, (int) (getHeight() * HEIGHTSCALE));
        }
        oldCanvas.drawPath(path, paintBlock);

        path.reset();
        for (int i = 0; i < playFishInfos.size(); i++) {
            path.moveTo(startX + lineSpacing * i, playFishInfos.get(i).grassBegin * heightScale);
            path.lineTo(startX + lineSpacing * i, playFishInfos.get(i).grassEnd * heightScale);
        }
        oldCanvas.drawPath(path, paintBotUp);

        path.reset();
        for (int i = 0; i < playFishInfos.size(); i++) {
            for (float begin : playFishInfos.get(i).mapMid.keySet()) {
                path.moveTo(startX + lineSpacing * i, begin * heightScale);
                path.lineTo(startX + lineSpacing * i, playFishInfos.get(i).mapMid.get(begin) * heightScale);
            }
        }
        oldCanvas.drawPath(path, paintMid);

        path.reset();
        for (int i = 0; i < playFishInfos.size(); i++) {
            path.moveTo(startX + lineSpacing * i, playFishInfos.get(i).bottomBegin * heightScale);
            path.lineTo(startX + lineSpacing * i, playFishInfos.get(i).bottomEnd * heightScale);
        }
        oldCanvas.drawPath(path, paintBotDown);

        path.reset();
        for (int i = 0; i < playFishInfos.size(); i++) {
            for (float begin : playFishInfos.get(i).mapDown.keySet()) {
                path.moveTo(startX + lineSpacing * i, begin * heightScale);
                path.lineTo(startX + lineSpacing * i, playFishInfos.get(i).mapDown.get(begin) * heightScale);
            }
        }
        oldCanvas.drawPath(path, paintDown);

    }

    @Override
    public void updateDrawFish() {
        // The first call only records the view height, which is static and so shared by every
        // instance, and draws nothing.
        if (height <= 0) {
            DeeperView.height = getHeight();
            DeeperView.realHeight = (int) (getHeight() * DeeperView.HEIGHTSCALE);
            return;
        }
        // Drops calls less than 130 ms after the last accepted one.
        if (time != -1 && (new Date().getTime() - time) < 130) {
            return;
        }
        time = new Date().getTime();
        synchronized (this) {
            if (fishData == null) {
                return;
            }
            // The same reading object was already taken, so a clone run through reValues() is
            // stored rather than the same object twice.
            if (fishData == lastTakenFishData) {
                oldFishData = newFishData;
                newFishData = fishData.clone();
                newFishData.reValues();
            } else {
                oldFishData = newFishData;
                newFishData = fishData;
                lastTakenFishData = newFishData;
            }

            // After a wipe, both lists are emptied together so their indices stay aligned.
            if (fishDataStore.size() == 0) {
                fishBottomMax.clear();
            }
            fishDataStore.add(newFishData);
            fishBottomMax.add(newFishData.deep);

            // Only one entry is removed per tick, so after numPage shrinks the window takes
            // several ticks to trim.
            if (fishDataStore.size() > numPage) {
                fishDataStore.remove(0);
                fishBottomMax.remove(0);
            }
        }

        // The first reading has no predecessor to pair with, so nothing is painted.
        if (oldFishData == null) {
            return;
        }

        playFishInfos = fishTool.getFishDatas(newFishData, oldFishData);
        List<FishData> tmpFishDatas = new ArrayList<>();
        tmpFishDatas.addAll(playFishInfos);
        historyDeepers.add(new HistoryDeeper(
                drone.GPS.getPosition().getLat(),
                drone.GPS.getPosition().getLng(),
                newFishData.deep,
                tmpFishDatas,
                new Date()
        ));
        // 3 * 200 * 1000 ms is 600 s; one oldest entry at most is dropped per tick.
        if (historyDeepers.get(historyDeepers.size() - 1).date.getTime() - historyDeepers.get(0).date.getTime() > 3 * 200 * 1000) {
            historyDeepers.remove(0);
        }

        oldCoord = coord;
        // Example: a deepest reading of 7.5 m gives a 9.5 m scale, while 2 m gives 4 m, which is
        // raised to 5.
        coord = Collections.max(fishBottomMax) + 2;
        if (coord < defaultCoord) {
            coord = defaultCoord;
        }
        // Lets the listener update the scale labels, for example a CoordinateView, whether or not
        // there is an image to rescale.
        if (coord != oldCoord) {
            updateCF.updateCoordinate(coord);
        }
        // On the first drawing tick oldCoord is still 0, so only coord is set and painting starts
        // on the next tick.
        if (oldCoord <= 0) {
            return;
        }
        // Example: a 600 px view with coord 10 gives 60 px per metre.
        heightScale = height / coord;
        try {
            if (coord != oldCoord) {
                if (bitmap != null) {
                    matrix.reset();
                    // Stretches the old image vertically by oldCoord / coord; a scale going from 5
                    // to 10 halves its height so old columns match the new scale.
                    matrix.postScale(1.0f, oldCoord / coord);
                    Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    clearBitmap();
                    bitmap = tmpBitmap;
                }
            }
            // Clearing fishData makes later ticks return early until newDraw supplies a reading.
            if (cleanFlag) {
                synchronized (this) {
                    fishData = null;
                    fishDataStore.clear();
                    fishBottomMax.clear();
                    clearBitmap();
                }
                cleanFlag = false;
                return;
            }

            // A new bitmap of screen width by realHeight is built on every tick and then replaces
            // the current one.
            oldbitmap = Bitmap.createBitmap(width, realHeight, Bitmap.Config.ARGB_8888);
            oldCanvas.setBitmap(oldbitmap);

            drawOldBitmap();

            // clearBitmap takes the view's lock, so the old bitmap is not recycled while onDraw is
            // drawing it.
            clearBitmap();
            bitmap = oldbitmap;
            isDrawing = true;
            postInvalidate();
            // The calling thread waits here until onDraw has run, so the sound follows the drawn
            // frame and the next tick starts after it.
            while (isDrawing){
                Thread.sleep(10);
            }
            if (newFishData.fish.size() > 0) {
                soundPool.soundFish();
            }
        } catch (Exception e) {
            // Any failure in the rescale or redraw is logged and ends this tick.
            Log.d("sss", e.toString());
        }
    }

    public synchronized void clearBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // True consumes every touch without passing it to the view's own handlers; false reports
        // the touch as unhandled, so it goes back to the parent.
        if (dispatchTouch) {
            return true;
        } else {
            return false;
        }
    }
}
