/*
 * Converts longitude/latitude pairs between the WGS84, GCJ02 and BD09 coordinate systems. Every
 * public method returns a new two-element array ordered {longitude, latitude}. The WGS84/GCJ02
 * pair shares transformLat and transformLon, evaluated on coordinates shifted by (-105, -35), and
 * returns points outside a fixed bounding box unchanged. The BD09 conversions perturb a point's
 * radius and angle around the origin and add constant offsets, while the WGS84/BD09 methods chain
 * through GCJ02.
 */
package red.lilu.app;

/**
 * 大陆地区坐标纠正工具类
 */

public class ChinaCoordinateTransformUtil {
    private static double pi = Math.PI;
    // pi * 3000 / 180
    private static double x_pi = 52.35987755982988;
    private static double earthRadius = 6378245.0;
    private static double eccentricitySquared = 0.00669342162296594323;

    /**
     * 是否在中国大陆范围之外
     */
    private static boolean out_of_china(double lon, double lat) {
        // This is a rectangle test, not a border test: e.g. (150.0, 30.0) is outside because 150.0
        // > 137.8347, so the converters return it unchanged.
        return (lon < 72.004 || lon > 137.8347) || ((lat < 0.8293 || lat > 55.8271));
    }

    private static double transformLat(double lon, double lat) {
        // Gives a raw latitude offset that the callers then scale to degrees using the ellipsoid
        // terms.
        double ret = -100.0 + 2.0 * lon + 3 * lat + 0.2 * lat * lat + 0.1 * lon * lat + 0.2 * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * pi) + 20.0 * Math.sin(lon * 2.0 * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * pi) + 320 * Math.sin(pi * lat / 30.0)) * 2.0 / 3.0;
        return ret;
    }


    private static double transformLon(double lon, double lat) {
        double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1 * Math.sqrt(Math.abs((lon)));
        ret += (20.0 * Math.sin(6.0 * lon * pi) + 20.0 * Math.sin(2.0 * lon * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * pi) + 40.0 * Math.sin(lon / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lon / 12.0 * pi) + 300.0 * Math.sin(lon / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * WGS84 -> GCJ02
     *
     * @return double 经度/纬度
     */
    public static double[] wgs84ToGcj02(double lon, double lat) {
        if (out_of_china(lon, lat)) {
            return new double[]{lon, lat};
        }

        double dlat = transformLat(lon - 105.0, lat - 35.0);
        double dlon = transformLon(lon - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * pi;
        double magic = Math.sin(radlat);
        // magic = 1 - eccentricitySquared·sin²(lat), the ellipsoid factor for this latitude.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // The raw latitude offset is divided by a meridian-radius term and the longitude offset by
        // a parallel-radius term that shrinks with cos(lat), turning both into degrees.
        dlat = (dlat * 180.0) / ((earthRadius * (1 - eccentricitySquared)) / (magic * sqrtmagic) * pi);
        dlon = (dlon * 180.0) / (earthRadius / sqrtmagic * Math.cos(radlat) * pi);
        double mglat = lat + dlat;
        double mglon = lon + dlon;
        return new double[]{mglon, mglat};
    }

    /**
     * GCJ02 -> WGS84
     *
     * @return double 经度/纬度
     */
    public static double[] gcj02ToWgs84(double lon, double lat) {
        if (out_of_china(lon, lat)) {
            return new double[]{lon, lat};
        }

        double dlat = transformLat(lon - 105.0, lat - 35.0);
        double dlon = transformLon(lon - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * pi;
        double magic = Math.sin(radlat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        dlat = (dlat * 180.0) / ((earthRadius * (1 - eccentricitySquared)) / (magic * sqrtmagic) * pi);
        dlon = (dlon * 180.0) / (earthRadius / sqrtmagic * Math.cos(radlat) * pi);
        double mglat = lat + dlat;
        double mglon = lon + dlon;
        // Undoes the shift by mirroring: the offset computed at the given point is subtracted
        // instead of added, giving 2·input minus the forward-shifted point.
        return new double[]{2 * lon - mglon, 2 * lat - mglat};
    }

    /**
     * GCJ02 -> BD09
     *
     * @return double 经度/纬度
     */
    public static double[] gcj02ToBd09(double lon, double lat) {
        // No bounding-box check here, so any input is shifted: the radius z and angle theta of the
        // point as a vector from (0, 0) are perturbed, then constant offsets are added.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lon, bd_lat};
    }

    /**
     * WGS84 -> BD09
     *
     * @return double 经度/纬度
     */
    public static double[] wgs84ToBd09(double lon, double lat) {
        // Only the GCJ02 step honours the bounding box, so a point outside it still receives the
        // BD09 shift.
        double[] gcj = wgs84ToGcj02(lon, lat);
        return gcj02ToBd09(gcj[0], gcj[1]);
    }

    /**
     * BD09 -> GCJ02
     *
     * @return double 经度/纬度
     */
    public static double[] bd09ToGcj02(double bd_lon, double bd_lat) {
        // Removes the constant offsets first, then subtracts the radius and angle perturbations,
        // reversing gcj02ToBd09 step by step.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lon, gg_lat};
    }

    /**
     * BD09 -> WGS84
     *
     * @return double 经度/纬度
     */
    public static double[] bd09ToWgs84(double lon, double lat) {
        double[] gcj = bd09ToGcj02(lon, lat);
        return gcj02ToWgs84(gcj[0], gcj[1]);
    }
}
