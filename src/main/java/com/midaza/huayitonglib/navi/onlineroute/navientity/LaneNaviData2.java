/*
 * A navigation item for one walkable segment with its start and end coordinates, a text floor id
 * and an integer altitude. All values are plain fields set without checks, so a zero-length
 * segment or a missing floor passes through unchanged.
 */
package com.midaza.huayitonglib.navi.onlineroute.navientity;

/**
 * 一段路：起止点 Web Mercator 坐标（米）、所在楼层和高度，楼层 id 为 String
 */
public class LaneNaviData2 extends NaviData {

    /**
     * Stays null until set; compare it with equals, since it is text.
     */
    private String mFloorId;
    private double mFromX;
    private double mFromY;
    private double mToX;
    private double mToY;
    private int mAltitude;

    public String getFloorId() {
        return mFloorId;
    }

    public void setFloorId(String floorId) {
        this.mFloorId = floorId;
    }

    public double getFromX() {
        return mFromX;
    }

    public void setFromX(double fromX) {
        this.mFromX = fromX;
    }

    public double getFromY() {
        return mFromY;
    }

    public void setFromY(double fromY) {
        this.mFromY = fromY;
    }

    public double getToX() {
        return mToX;
    }

    public void setToX(double toX) {
        this.mToX = toX;
    }

    public double getToY() {
        return mToY;
    }

    public void setToY(double toY) {
        this.mToY = toY;
    }

    public int getAltitude() {
        return mAltitude;
    }

    public void setAltitude(int altitude) {
        this.mAltitude = altitude;
    }
}
