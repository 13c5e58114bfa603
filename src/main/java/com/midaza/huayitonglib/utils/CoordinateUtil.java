/*
 * Forwards Web Mercator conversion and ground distance to CoordinateUtils, and adds a screen
 * distance that depends on the map's current camera.
 */
package com.midaza.huayitonglib.utils;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;

/**
 * 坐标工具：经纬度转 Web Mercator，两点地面距离（米）和屏幕距离（像素）
 */
public class CoordinateUtil {

    /**
     * @return {x, y}
     */
    public static double[] lonLat2WebMercator(double lon, double lat) {
        return CoordinateUtils.lngLat2WebMercator(lon, lat);
    }

    public static double getDistance(LatLng from, LatLng to) {
        return CoordinateUtils.getDistance(from, to);
    }

    /**
     * 两点经地图投影后在屏幕上的距离，像素
     */
    public static double getScreenDis(MapboxMap mapboxMap, LatLng from, LatLng to) {
        // Both points are projected with the current zoom and position, so the result changes
        // whenever the camera moves.
        PointF fromPoint = mapboxMap.getProjection().toScreenLocation(from);
        PointF toPoint = mapboxMap.getProjection().toScreenLocation(to);
        double subX = toPoint.x - fromPoint.x;
        double subY = toPoint.y - fromPoint.y;
        // Example: screen points (0,0) and (30,40) give 50 px.
        return Math.sqrt(subX * subX + subY * subY);
    }
}
