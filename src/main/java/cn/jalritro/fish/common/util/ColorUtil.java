/*
 * Fills a shared 256-entry color table by sampling the top pixel row of a gradient bitmap, and
 * returns entries by index, with both the fill and the reads done under the table's lock.
 */
package cn.jalritro.fish.common.util;

import android.graphics.Bitmap;

public class ColorUtil {
    static int[] colors = new int[256];
    public static boolean isInitColor=false;;

    /**
     * 从渐变图片的第一行按等间距采样，填充颜色表
     */
    public static void initColor(Bitmap bmp) {
        //获取图片的宽
        int width = bmp.getWidth();
        //找到最近的渐变色，在int里的位置
        float scale = ((float) width) / colors.length;
        int step;
        synchronized (colors) {
            for (int i = 0; i < colors.length; i++) {
                // Entry i reads column floor(i*width/256), so a bitmap 512 pixels wide gives a
                // scale of 2 and entry 10 takes column 20.
                step = (int) (i * scale);
                if (step > width) {
                    step = width;
                }
                colors[i] = bmp.getPixel(step, 0);
                isInitColor=true;
            }
        }
    }

    public static int getColor(int index) {
        int result = 0;
        synchronized (colors) {
            result = colors[index];
        }

        return result;
    }
}
