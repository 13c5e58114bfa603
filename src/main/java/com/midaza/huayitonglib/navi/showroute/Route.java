/*
 * Carries a planned route as its ordered points and its total length in metres. Both values are
 * stored exactly as given, and the point list is the caller's own list, not a copy.
 */
package com.midaza.huayitonglib.navi.showroute;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * 路径规划结果：路线上的点和总距离（米）
 */
public class Route {

    private List<LatLng> mLatlngs;
    private double mDistance;

    public List<LatLng> getLatlngs() {
        return mLatlngs;
    }

    public void setLatlngs(List<LatLng> latlngs) {
        this.mLatlngs = latlngs;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }
}
