/*
 * A route node holding planar x/y in metres and a floor kept as text, with longitude and latitude
 * derived on first request and then cached. The long constructor converts the id to text and
 * delegates, so both constructors store the floor the same way.
 */
package com.midaza.huayitonglib.navi.entity;

import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;

/**
 * 路径上的一个节点：Web Mercator 坐标 x/y（米）和所在楼层。
 * 楼层保存为文字，long 楼层 id 存为它的文字形式。
 */
public class NodeInfo {

    private double mX;
    private double mY;
    private String mFloorId;
    private LngLat mLngLat;

    public NodeInfo(double x, double y, long floorId) {
        this(x, y, String.valueOf(floorId));
    }

    public NodeInfo(double x, double y, String floorId) {
        this.mX = x;
        this.mY = y;
        this.mFloorId = floorId;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public String getFloorId() {
        return mFloorId;
    }

    /**
     * long 楼层 id 的数值，SimulateNavi 按它比较楼层
     */
    public double getZ() {
        // Throws NumberFormatException when the floor text is not numeric, which the String
        // constructor allows; a floor of "12" gives 12.0.
        return Double.parseDouble(mFloorId);
    }

    public LngLat getLngLat() {
        // The conversion runs once and later calls return the same object; x and y are never
        // reassigned after construction, so the cached value matches them.
        if (mLngLat == null) {
            double[] lonLat = CoordinateUtils.webMercator2lonLat(mX, mY);
            mLngLat = new LngLat(lonLat[0], lonLat[1]);
        }
        return mLngLat;
    }

    /**
     * 节点的经纬度
     */
    public static class LngLat {
        private double mLng;
        private double mLat;

        public LngLat(double lng, double lat) {
            this.mLng = lng;
            this.mLat = lat;
        }

        public double getLng() {
            return mLng;
        }

        public double getLat() {
            return mLat;
        }
    }
}
