/*
 * Mutable holder of one route feature's properties, with a getter and setter for each field.
 * planar_graph keeps its underscore, so its accessors are getPlanar_graph and setPlanar_graph.
 */
package com.midaza.huayitonglib.navi.onlineroute.bean;

public class PropertiesBean {

    private String floorAddress;
    private int altitude;
    private int category;
    private long planar_graph;
    private boolean hasTransitPoint;
    private String name;
    private int poi;

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public String getFloorAddress() {
        return floorAddress;
    }

    public void setFloorAddress(String floorAddress) {
        this.floorAddress = floorAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoi() {
        return poi;
    }

    public void setPoi(int poi) {
        this.poi = poi;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getPlanar_graph() {
        return planar_graph;
    }

    public void setPlanar_graph(long planar_graph) {
        this.planar_graph = planar_graph;
    }

    /**
     * The boolean getter uses the "is" prefix, so the bean property is hasTransitPoint, paired
     * with setHasTransitPoint.
     */
    public boolean isHasTransitPoint() {
        return hasTransitPoint;
    }

    public void setHasTransitPoint(boolean hasTransitPoint) {
        this.hasTransitPoint = hasTransitPoint;
    }
}
