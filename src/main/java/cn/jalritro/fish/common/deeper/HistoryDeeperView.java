/*
 * Draws a depth history. startDraw stores HistoryDeeper records and sets the depth range from
 * their largest depth. onDraw turns each record's FishData samples into vertical strokes, one
 * column per sample, then draws a depth ruler along the right edge. Depths are multiplied by
 * heightScale, which is recomputed on every draw from the view height and the depth range. Strokes
 * are gathered into one Path per layer and drawn in a fixed order, so later layers paint over
 * earlier ones.
 */
package cn.jalritro.fish.common.deeper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jalritro.fish.common.entity.HistoryDeeper;
import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.britevel.core.fishing.FishData;

public class HistoryDeeperView extends AppCompatImageView{
    private float heightScale;//高度缩放
    /**
     * Static, so every instance's init writes it and all instances share one value: the pixel
     * width given to each record's column.
     */
    public static int widthScale = 0;//宽度缩放
    public float dbWidthScale = 3f;//宽度缩放的db数
    /**
     * Pixel step between samples in a record, a third of widthScale truncated: if dip2px gives 9,
     * oneV is 3, so three samples fill a column and any more reach into the next record's column.
     */
    public float oneV;//每个鱼数据点占据的宽度
    private Paint paintSurface;//地表画笔，本体定义了画笔颜色以及画笔样式。
    private Path surPath = new Path();
    private Path midPath = new Path();
    private Path grassPath = new Path();
    private Path botPath = new Path();
    private Path downPath = new Path();
    private Paint paintMid;
    private Paint paintBotUp;
    private Paint paintBotDown;
    private Paint paintDown;
    private Paint paintBlock;
    private Path blockPath = new Path();

    /**
     * 数据集合
     */
    public List<HistoryDeeper> listData = new ArrayList<>();


    /** 变长坐标系用的 **/
    private float coordinate = 5; //坐标即深度
    public Path pathCoordinate = new Path(); //坐标surface
    public float fontSize = 16;
    public float strokeWidth = 0.6f;
    public float marginWidth = 5;
    public float coordWidth = 55;

Paint fontPaint=null;
    public HistoryDeeperView(Context context) {
        super(context);
        init();
    }

    public HistoryDeeperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryDeeperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        widthScale = ConvertUtil.dip2px(context, dbWidthScale);
        int paintWidth = ConvertUtil.dip2px(context, 2);
        oneV = (int) (1 / dbWidthScale * widthScale);

        //地表画笔
        paintSurface = new Paint();
        paintSurface.setColor(Color.argb(255, 139,115,85));
        paintSurface.setStrokeWidth(paintWidth);
        paintSurface.setStyle(Paint.Style.FILL_AND_STROKE);
        //中层画笔
        paintMid = new Paint();
        paintMid.setStyle(Paint.Style.FILL_AND_STROKE);
        paintMid.setStrokeWidth(paintWidth);
        paintMid.setColor(Color.YELLOW);
        //草层
        paintBotUp = new Paint();
        paintBotUp.setColor(Color.argb(255, 0, 255, 0));
        paintBotUp.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBotUp.setStrokeWidth(paintWidth);
        //底层
        paintBotDown = new Paint();
        paintBotDown.setColor(Color.rgb(255, 150, 0));
        paintBotDown.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBotDown.setStrokeWidth(paintWidth);
        ///鱼
        paintDown = new Paint();
        paintDown.setColor(Color.argb(160, 255, 100, 0));
        paintDown.setStyle(Paint.Style.FILL_AND_STROKE);
        paintDown.setStrokeWidth(paintWidth);
        //out 黑色
        paintBlock = new Paint();
        paintBlock.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBlock.setStrokeWidth(paintWidth);
        paintBlock.setColor(Color.argb(255, 0, 0, 0));
        //单位dp换px
        fontSize = ConvertUtil.dip2px(context,fontSize);
        strokeWidth = ConvertUtil.dip2px(context,strokeWidth);
        marginWidth = ConvertUtil.dip2px(context,marginWidth);
        coordWidth = ConvertUtil.dip2px(context,coordWidth);
        //画笔
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(strokeWidth);
        fontPaint.setAntiAlias(true);
        fontPaint.setTextSize(fontSize);
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listData.size() == 0)
            return;
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        // Taken from the height at each draw, so data passed in before layout or a resize is
        // drawn to the current size.
        heightScale = getHeight() / coordinate;
        drawFish(canvas);
        drawCoord(canvas);
    }

    /**
     * 画鱼
     */
    private void drawFish(Canvas canvas){
        for (int i = 0; i < listData.size(); i++) {
            for (int j = 0; j < listData.get(i).fishDatas.size(); j++) {
                FishData fishData = listData.get(i).fishDatas.get(j);
                // Record i starts at widthScale * i, and sample j steps oneV to the right within
                // it.
                float curX = widthScale * i + oneV * j;
                surPath.moveTo(curX, 0);//从上往下画
                surPath.lineTo(curX, fishData.surfaceLen * heightScale);
                grassPath.moveTo(curX, fishData.grassBegin * heightScale);
                grassPath.lineTo(curX, fishData.grassEnd * heightScale);
                for (Float keyMid : fishData.mapMid.keySet()) {
                    midPath.moveTo(curX, heightScale * keyMid);
                    midPath.lineTo(curX, heightScale * fishData.mapMid.get(keyMid));
                }
                botPath.moveTo(curX, fishData.bottomBegin * heightScale);
                botPath.lineTo(curX, fishData.bottomEnd * heightScale);
                // Black fill from the bottom's lower edge down to the view's edge; it is drawn
                // second, so the layers drawn after it, including the lower fish band, show over
                // it.
                blockPath.moveTo(curX, fishData.bottomEnd * heightScale);
                blockPath.lineTo(curX, getHeight());
                for (Float keyDown : fishData.mapDown.keySet()) {
                    downPath.moveTo(curX, heightScale * keyDown);
                    downPath.lineTo(curX, heightScale * fishData.mapDown.get(keyDown));
                }
            }
        }
        // Drawing order sets the overlap: surface, block, grass, mid band, bottom, lower band,
        // each over the ones before.
        canvas.drawPath(surPath, paintSurface);//绘制水面
        canvas.drawPath(blockPath, paintBlock);//绘制河床
        canvas.drawPath(grassPath, paintBotUp);//绘制草
        canvas.drawPath(midPath, paintMid);//绘制中层鱼
        canvas.drawPath(botPath, paintBotDown);//绘制底部反射
        canvas.drawPath(downPath, paintDown);//绘制海底鱼
        // The paths are fields and are only reset here, so without this every sample would be
        // added again on each draw.
        surPath.reset();
        blockPath.reset();
        grassPath.reset();
        midPath.reset();
        botPath.reset();
        downPath.reset();
    }

    /**
     * 画坐标尺
     */
    private void drawCoord(Canvas canvas) {
        int widthPath = (int) (getWidth() - marginWidth);
        int heightPath = (int) (getHeight() - marginWidth);
        float off = marginWidth / 2;
        pathCoordinate.moveTo(widthPath, 0);
        pathCoordinate.lineTo(widthPath, heightPath);
        for (int i = 0; i < 6; i++) {
            // Six ticks split the ruler into five equal spans, each labelled with its depth: with
            // coordinate 9.5 the labels read 0.00m, 1.90m and so on up to 9.50m.
            pathCoordinate.moveTo(widthPath, off + i * (heightPath / 5f));//TODO 固定死了5两段
            pathCoordinate.lineTo(widthPath - coordWidth, off + i * (heightPath / 5f));
            // Text y uses integer division of heightPath by 5, unlike the ticks; the first label
            // is pushed down by fontSize + 3 so its baseline sits below the top edge rather than
            // on it.
            canvas.drawText(String.format("%3.2f",(i * coordinate / 5)) + "m", widthPath - coordWidth-5,
                    i * (heightPath / 5)==0? fontSize+3+off : off + i * (heightPath / 5)-5, fontPaint);
        }
        pathCoordinate.close();
        canvas.drawPath(pathCoordinate, fontPaint);
        // Reset so the ruler is not added a second time on the next draw.
        pathCoordinate.reset();
    }




    /** 启动画图 **/
    public void startDraw(List<HistoryDeeper> list) {
        // listData is replaced before the size check, so an empty list clears the data; invalidate
        // is skipped then, and onDraw draws nothing once the view is next redrawn.
        listData.clear();
        listData.addAll(list);
        if(list.size() == 0)
            return;
        List<Float> depths = new ArrayList<>();
        for(HistoryDeeper deeper : list){
            depths.add(deeper.deeper);
        }
        // Collections.max needs a non-empty list, which the early return ensures.
        initCoordinate(Collections.max(depths));
        invalidate();
    }

    /**
     * 初始化深度，和坐标尺
     */
    private void initCoordinate(float deep) {
        // A largest depth of 0 keeps the previous range. Otherwise the range is the depth plus 2,
        // but at least 5: a depth of 7.5 gives 9.5, and a depth of 1 gives 5.
        if(deep == 0)
            return;
        coordinate = deep+2;     //设定坐标的时候自动加2
        if(coordinate<5)
            coordinate = 5;
    }
}
