/*
 * Converts between longitude/latitude and spherical Web Mercator metres, with the two directions
 * being exact inverses of each other. Distance and bearing are handed to Turf, which takes
 * Position values in longitude-then-latitude order.
 */
package com.midaza.huayitonglib.navi.showroute;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.api.utils.turf.TurfConstants;
import com.mapbox.services.api.utils.turf.TurfMeasurement;
import com.mapbox.services.commons.models.Position;

/**
 * 坐标转换：经纬度与 Web Mercator (EPSG:3857，单位米) 互转，距离（米）和方位角（度）。
 */
public class CoordinateUtils {

    /**
     * 地球半径（Web Mercator 使用的长半轴），米
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 经纬度转 Web Mercator
     *
     * @return {x, y}
     */
    public static double[] lngLat2WebMercator(double lng, double lat) {
        // x is the arc length along the equator: 180 degrees gives π·6378137, about 20037508 m.
        double x = Math.toRadians(lng) * EARTH_RADIUS;
        // At latitude 0 this is ln(tan(π/4)) = 0, and it grows without bound towards the poles.
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
        return new double[]{x, y};
    }

    /**
     * 纬度在前；返回的 Position 里 longitude 为 x，latitude 为 y
     */
    public static Position latlng2WebMercator(double lat, double lng) {
        double[] xy = lngLat2WebMercator(lng, lat);
        // The Position's longitude and latitude fields hold metres here, not degrees.
        return Position.fromCoordinates(xy[0], xy[1]);
    }

    /**
     * Web Mercator 转经纬度
     *
     * @return {lon, lat}
     */
    public static double[] webMercator2lonLat(double x, double y) {
        double lon = Math.toDegrees(x / EARTH_RADIUS);
        // Inverts the y formula above: y = 0 gives 2·atan(1) − π/2 = 0 degrees.
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
        return new double[]{lon, lat};
    }

    public static LatLng webMercator2LatLng(double x, double y) {
        double[] lonLat = webMercator2lonLat(x, y);
        // LatLng takes latitude first, so the pair is swapped.
        return new LatLng(lonLat[1], lonLat[0]);
    }

    /**
     * 两点间的地面距离，米
     */
    public static double getDistance(LatLng from, LatLng to) {
        return TurfMeasurement.distance(
                Position.fromCoordinates(from.getLongitude(), from.getLatitude()),
                Position.fromCoordinates(to.getLongitude(), to.getLatitude()),
                TurfConstants.UNIT_METERS);
    }

    /**
     * 从 from 到 to 的方位角，正北为 0，顺时针，-180 到 180 度
     */
    public static double bearing(Position from, Position to) {
        return TurfMeasurement.bearing(from, to);
    }
}
