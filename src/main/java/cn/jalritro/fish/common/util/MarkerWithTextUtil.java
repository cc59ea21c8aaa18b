/*
 * Draws a pin resource into a new ARGB bitmap with white centred text over it, and widens and
 * lengthens the bitmap for a black detail line below when detail is non-null.
 */
package cn.jalritro.fish.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Marker icons with a label: the waypoint's number in the middle of its pin, and a detail line
 * under it when one is given.
 */
public class MarkerWithTextUtil {

    public static Bitmap getMarkerWithTextAndDetail(int resId, String text, String detail, Context context) {
        Bitmap pin = BitmapFactory.decodeResource(context.getResources(), resId);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is half the pin height, and the detail row adds another half height, so a 40 px pin
        // gives a 60 px bitmap with 20 px text.
        paint.setTextSize(pin.getHeight() / 2f);
        int width = pin.getWidth();
        int height = pin.getHeight();
        if (detail != null) {
            width = Math.max(width, (int) paint.measureText(detail) + 4);
            height += pin.getHeight() / 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(pin, (width - pin.getWidth()) / 2f, 0, null);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Offsetting by half of ascent plus descent puts the text's visual middle, not its
        // baseline, on the pin's vertical centre.
        canvas.drawText(text, width / 2f, pin.getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
        if (detail != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(detail, width / 2f, height - fm.descent, paint);
        }
        return bitmap;
    }
}
