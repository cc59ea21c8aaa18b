/*
 * Shows a float as a large white integer part, a thick dot and a smaller fraction part, drawn
 * directly on the canvas. setValue formats and splits the number, and then requests a redraw that
 * onDraw carries out. init runs from every constructor and turns the dp sizes into pixels before
 * building the paints. It also measures one large digit, and onDraw uses that measurement to place
 * each piece horizontally and to centre the text vertically.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.Locale;

/**
 * 自定义字体显示控件
 */
public class CustomFontView extends AppCompatTextView {

    /**
     * These start as dp values and init replaces them with dip2px results, so running the
     * conversion a second time would scale them twice.
     */
    private int SIZE1 = 20;
    private int SIZE2 = 35;
    private int SIZE3 = 2;
    private int SIZE4 = 5;

    private Paint paintWhite10;
    private Paint paintWhite20;
    private Paint paintWhite3;
    private Paint paintRed10;
    private Paint paintRed20;
    private Paint paintRed3;

    private String[] values = null;

    private int width20;
    private int height20;

    public CustomFontView(Context context) {
        super(context);
        init();
    }

    public CustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){
        SIZE1 = ConvertUtil.dip2px(getContext(), SIZE1);
        SIZE2 = ConvertUtil.dip2px(getContext(), SIZE2);
        SIZE3 = ConvertUtil.dip2px(getContext(), SIZE3);
        SIZE4 = ConvertUtil.dip2px(getContext(), SIZE4);

        paintWhite10 = new Paint();
        paintWhite10.setColor(Color.WHITE);
        paintWhite10.setStrokeWidth(SIZE3);
        paintWhite10.setTextSize(SIZE1);
        paintWhite10.setAntiAlias(true);

        paintWhite20 = new Paint();
        paintWhite20.setColor(Color.WHITE);
        paintWhite20.setStrokeWidth(SIZE3);
        paintWhite20.setTextSize(SIZE2);
        paintWhite20.setAntiAlias(true);

        paintWhite3 = new Paint();
        paintWhite3.setColor(Color.WHITE);
        paintWhite3.setStrokeWidth(SIZE4);
        paintWhite3.setTextSize(SIZE2);
        paintWhite3.setAntiAlias(true);

        paintRed10 = new Paint();
        paintRed10.setColor(Color.RED);
        paintRed10.setStrokeWidth(SIZE3);
        paintRed10.setTextSize(SIZE1);
        paintRed10.setAntiAlias(true);

        paintRed20 = new Paint();
        paintRed20.setColor(Color.RED);
        paintRed20.setStrokeWidth(SIZE3);
        paintRed20.setTextSize(SIZE2);
        paintRed20.setAntiAlias(true);

        paintRed3 = new Paint();
        paintRed3.setColor(Color.RED);
        paintRed3.setStrokeWidth(SIZE4);
        paintRed3.setTextSize(SIZE2);
        paintRed3.setAntiAlias(true);

        // The bounds of one large "2" act as the width of every integer-part character, so the x
        // offsets grow with values[0].length().
        Rect bound = new Rect();
        paintWhite20.getTextBounds("2", 0, 1, bound);
        height20 = bound.height();
        width20 = bound.width();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(0, 0, 0, 0));

        // A value such as NaN formats without a point and splits into one element, so it falls
        // into this placeholder branch.
        if(values == null || values.length < 2){
            canvas.drawText("----", 0, getHeight()/2, paintWhite20);
            return;
        }

        // Places the digit's bottom so its measured height sits centred, e.g. a height of 100 px
        // and a digit of 40 px give (100 - 40) / 2 + 40 = 70.
        float startY = (getHeight() - height20) / 2.0F + height20;
        canvas.drawText(values[0], 0, startY, paintWhite20);
        // For "12" with width20 20, SIZE3 4 and SIZE4 10, the dot starts at x 44 and the fraction
        // at 40 + 8 + 10 = 58.
        canvas.drawText(".",values[0].length() * width20 + SIZE3, startY, paintWhite3);
        canvas.drawText(values[1], values[0].length() * width20 + SIZE3*2 + SIZE4, startY, paintWhite10);
    }

    public void setValue(float value){
        // For example 12.345f formats to "12.35" and splits into "12" and "35"; the US locale
        // keeps the point as separator whatever the device's locale.
        values = String.format(Locale.US, "%3.2f", value).split("\\.");
        if(values != null){
            // postInvalidate only queues the redraw, so setValue may be called from a thread other
            // than the UI thread.
            postInvalidate();
        }
    }
}
