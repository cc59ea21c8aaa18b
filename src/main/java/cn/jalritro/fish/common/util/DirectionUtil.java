/*
 * Maps a heading in degrees to one of eight caller-supplied direction labels and appends the angle
 * with one decimal place, bringing angles outside 0–360 back into range by recursion.
 */
package cn.jalritro.fish.common.util;

public class DirectionUtil {
    /**
     * Must hold at least eight labels: index 0 covers above 345 up to 15 degrees, and the sectors
     * then go 60, 30, 60, 30 degrees wide up through 360.
     */
    String[] directions;

    /**
     * 传入地图方向定义
     */
    public DirectionUtil(String[] directions) {
        this.directions = directions;
    }

    /**
     * 将角度值转为方向字符
     */
    public String getDirection(double d) {
        String result = "";
        if ((d >= 0 && d <= 15) || (d > 345 && d <= 360)) {
            result = directions[0];
        } else if (d > 15 && d <= 75) {
            result = directions[1];
        } else if (d > 75 && d <= 105) {
            result = directions[2];
        } else if (d > 105 && d <= 165) {
            result = directions[3];
        } else if (d >= 165 && d <= 195) {
            result = directions[4];
        } else if (d > 195 && d <= 255) {
            result = directions[5];
        } else if (d > 255 && d <= 285) {
            result = directions[6];
        } else if (d > 285 && d <= 345) {
            result = directions[7];
        } else if (d < 0) {
            result = getDirection(d + 360);
            return result;
        } else {
            // Each recursive call shifts the angle by 360 until it falls in range, so 400 becomes
            // 40 and gives directions[1] + "(40.0)"; the suffix shows the folded angle.
            result = getDirection(d - 360);
            return result;
        }
        result = result + "(" + String.format("%3.1f", d) + ")";
        return result;
    }


}
