/*
 * Turns a signed decimal-degree coordinate into a degrees-minutes-seconds string, and converts
 * between density-independent pixels and screen pixels using the display density.
 */
package cn.jalritro.fish.common.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * 数字转换
 */
public class ConvertUtil {
    /**
     * 将gps信号，经纬信息转换成度 分 秒
     */
    public static String convertToSexagesimal(double d) {
        // The magnitude is split and the minus sign is added back at the end: -23.5 gives D 23,
        // fraction 0.5, M 30, S 0.0, so the result is "-23°30′0.0″".
        double num = Math.abs(d);

        int D = (int) Math.floor(num);
        int M = (int) Math.floor(getdPoint(num) * 60);
        double dM = getdPoint(getdPoint(num) * 60);
        // Seconds are rounded to three decimal places, so 12.34567 becomes 12.346.
        double S = Math.round(dM * 60 * 1000) / 1000.0;

        if (d < 0) {
            return "-" + D + "°" + M + "′" + S + "″";
        } else {
            return D + "°" + M + "′" + S + "″";

        }
    }

    private static double getdPoint(double num) {
        String strNum = Double.toString(num);
        BigDecimal bigNum = new BigDecimal(strNum);
        String strInt = Integer.toString((int) num);
        BigDecimal bigInt = new BigDecimal(strInt);
        // Goes through BigDecimal of the decimal string to avoid binary noise; the result stays a
        // double, so 0.35 gives 21 minutes, not 20 minutes and 60 seconds.
        return bigNum.subtract(bigInt).doubleValue();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 11 dp at
        // density 1.5 is 16.5, which becomes 17.0 and then 17 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
