/*
 * Converts coordinates between GPS and the offset system the Javadoc calls the Gaode (Amap) map.
 * transform and gpsToGcj both compute a forward offset from the position's distance to longitude
 * 105 and latitude 35, using transformLat and transformLon scaled through the ellipsoid constants
 * below. gcjToGps inverts this approximately. Points that outOfChina places outside its bounding
 * box pass through unchanged.
 */
package cn.jalritro.fish.map;

public class LatLngConvertUtil {

    public static boolean isgcj;

    public static final String BAIDU_LBS_TYPE = "bd09ll";

    public static double pi = 3.14159265358979324;

    public static double semiMajorAxis = 6378245.0;

    public static double ee = 0.00669342162296594323;

    /**
     * 将高德地图经纬度转为标准 GPS 编码
     *
     * @param gcjLatLng 高德地图经纬度
     * @return GPS 编码
     */
    public static MapEntity.CustomLatLng gcjToGps(MapEntity.CustomLatLng gcjLatLng) {
        // Approximates the inverse by computing the forward offset d at the input point itself and
        // subtracting it: gps = 2*gcj - transform(gcj) = gcj - d. The error equals the difference
        // between the offsets at the two nearby points.
        double lat = gcjLatLng.lat;
        double lng = gcjLatLng.lng;
        MapEntity.CustomLatLng gps = transform(lat, lng);
        double longitude = lng * 2 - gps.lng;
        double latitude = lat * 2 - gps.lat;
        return new MapEntity.CustomLatLng(latitude, longitude);
    }

    /**
     * 将标准 GPS 编码转 高德地图 编码
     * 标准 GPS 中国境外返回自身
     *
     * @param gpsLatLng 标准 GPS 编码
     * @return 高德地图 编码
     */
    public static MapEntity.CustomLatLng gpsToGcj(MapEntity.CustomLatLng gpsLatLng) {
        double wgLat = gpsLatLng.lat;
        double wgLon = gpsLatLng.lng;
        // Same computation as transform; outside the box the input is copied unchanged.
        if (outOfChina(wgLat, wgLon)) {
            return new MapEntity.CustomLatLng(wgLat, wgLon);
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the raw offsets into degrees, scaling latitude by the meridian factor and
        // longitude by the parallel's radius through cos(radLat).
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return new MapEntity.CustomLatLng(wgLat + dLat, wgLon + dLon);
    }


    /**
     * 对经纬度加偏移，中国境外返回自身
     */
    public static MapEntity.CustomLatLng transform(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new MapEntity.CustomLatLng(lat, lng);
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLon = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return new MapEntity.CustomLatLng(lat + dLat, lng + dLon);
    }

    /**
     * A rectangle test only: true when longitude is outside 72.004 to 137.8347 or latitude is
     * outside 0.8293 to 55.8271. For example (48.85, 2.35) is outside because 2.35 < 72.004, so
     * conversions return it unchanged.
     */
    public static boolean outOfChina(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * 纬度转换
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 经度转换
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }


    public static void main(String[] args) {
    }

}
