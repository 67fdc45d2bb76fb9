package com.np.redenvelopes.util;

public class MapUtil {

    private static double EARTH_RADIUS = 6371.393;

    /**
     * 转化为弧度(rad)
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }


    /**
     * 得到两经纬度之间的距离
     *
     * @param lat1 第一点的纬度
     * @param lng1 第一点的经度
     * @param lat2 第二点的纬度
     * @param lng2 第二点的经度
     * @return 返回的距离，单位米
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of EARTH_RADIUS km. For example, points one degree of
        // latitude apart give about 111202 m.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS * 1000;
        // Rounds to whole meters but still returns a double.
        return Math.round(s);
    }


}
