/*
 * Describes one continuous stretch of a route on a single floor: which floor, its length, the A*
 * path segments that make it up and the points to draw. The static totalDistance is shared by
 * every instance, so it holds only one route's value at a time.
 */
package com.midaza.huayitonglib.navi.route.bean;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;

import java.util.List;

/**
 * 一个楼层上连续的一段路线：显示用的 featureCollection、这段的 A星路段、经纬度点和长度（米）
 */
public class LaneSource extends BaseSource {
    /**
     * 整条路线各楼层路段长度之和，由 RouteUtils 在组装完成时写入
     */
    public static double totalDistance;

    /**
     * Boxed, so it stays null until setFloorId is called.
     */
    private Long mFloorId;
    /**
     * Length of this stretch alone, in metres; totalDistance is the sum over all stretches.
     */
    private double mDistance;
    private List<AStarPath> mRoutes;
    private List<LatLng> mLatLngs;

    public Long getFloorId() {
        return mFloorId;
    }

    public void setFloorId(Long floorId) {
        this.mFloorId = floorId;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    public List<AStarPath> getRoutes() {
        return mRoutes;
    }

    public void setRoutes(List<AStarPath> routes) {
        this.mRoutes = routes;
    }

    public List<LatLng> getLatLngs() {
        return mLatLngs;
    }

    public void setLatLngs(List<LatLng> latLngs) {
        this.mLatLngs = latLngs;
    }
}
