/*
 * Draws a vertical line at the last touch x and, when that x falls on a known column, that
 * column's depth. The column index is x divided by the static HistoryDeeperView.widthScale, so
 * this view must share that view's x scale and sit over it.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jalritro.fish.common.deeper.HistoryDeeperView;
import cn.jalritro.fish.common.entity.HistoryDeeper;
import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.List;

/**
 * The chooser over the sonar history page: while canScoll is set, a touch picks the column at
 * currentX (negative while none is picked) and shows its depth.
 */
public class ChooseDeeperView extends View {
    public float currentX = -1;
    public boolean canScoll = false;
    public List<HistoryDeeper> listHistory;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChooseDeeperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(ConvertUtil.dip2px(context, 1));
        paint.setTextSize(ConvertUtil.dip2px(context, 14));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScoll) {
            // Returning false leaves the touch unconsumed, so it goes on to other views.
            return false;
        }
        currentX = event.getX();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentX < 0) {
            return;
        }
        canvas.drawLine(currentX, 0, currentX, getHeight(), paint);
        // A non-positive scale gives index -1 and so no text; widthScale 4 at x 41 gives column
        // 10.
        int index = HistoryDeeperView.widthScale > 0 ? (int) (currentX / HistoryDeeperView.widthScale) : -1;
        if (listHistory != null && index >= 0 && index < listHistory.size()) {
            // The depth has one decimal and an m suffix, and its baseline sits one text size below
            // the top, to the right of the line.
            canvas.drawText(String.format("%.1fm", listHistory.get(index).deeper), currentX + 4, paint.getTextSize(), paint);
        }
    }
}
