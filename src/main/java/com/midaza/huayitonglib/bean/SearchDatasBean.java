/*
 * Holds one search result: shop names, display text, room number, category, floor and building
 * identifiers, plus a center point and outline polygon held in the nested classes below. The
 * nested classes are also Serializable, so the whole object graph can go through Java
 * serialization. The list adapter shows display, roomNum and floorName in each row. The polygon's
 * toString turns its geometry into a JSON text.
 */
package com.midaza.huayitonglib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索返回信息 bean 类
 */
public class SearchDatasBean implements Serializable{

    private String shopNameCn;
    /**
     * Declared as Object, so whatever value it holds must itself be Serializable or serializing
     * the bean throws NotSerializableException; the same holds for profile and areaCode.
     */
    private Object shopNameEn;
    /**
     * Shown as the row's name by SearchListAdapter.
     */
    private String display;
    private int specialName;
    private int categoryId;
    private Object profile;
    private String roomNum;
    private Object areaCode;
    private String mapId;
    private int altitude;
    private String featureId;
    private String flId;
    private String bdId;
    private int occupied;
    private String floorName;
    private String floorCName;
    /**
     * This simple name resolves to the nested CenterBean below, not to the package-level
     * CenterBean that FloorDtoListBean uses.
     */
    private CenterBean center;
    private PolygonBean polygon;

    public String getShopNameCn() {
        return shopNameCn;
    }

    public void setShopNameCn(String shopNameCn) {
        this.shopNameCn = shopNameCn;
    }

    public Object getShopNameEn() {
        return shopNameEn;
    }

    public void setShopNameEn(Object shopNameEn) {
        this.shopNameEn = shopNameEn;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getSpecialName() {
        return specialName;
    }

    public void setSpecialName(int specialName) {
        this.specialName = specialName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Object getProfile() {
        return profile;
    }

    public void setProfile(Object profile) {
        this.profile = profile;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public Object getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(Object areaCode) {
        this.areaCode = areaCode;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getFlId() {
        return flId;
    }

    public void setFlId(String flId) {
        this.flId = flId;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public int getOccupied() {
        return occupied;
    }

    public void setOccupied(int occupied) {
        this.occupied = occupied;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorCName() {
        return floorCName;
    }

    public void setFloorCName(String floorCName) {
        this.floorCName = floorCName;
    }

    public CenterBean getCenter() {
        return center;
    }

    public void setCenter(CenterBean center) {
        this.center = center;
    }

    public PolygonBean getPolygon() {
        return polygon;
    }

    public void setPolygon(PolygonBean polygon) {
        this.polygon = polygon;
    }

    /**
     * A typed point: a type string and a list of coordinate numbers, stored as given.
     */
    public static class CenterBean implements Serializable{

        private String type;
        private List<Double> coordinates;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Double> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<Double> coordinates) {
            this.coordinates = coordinates;
        }
    }

    public static class PolygonBean implements Serializable{

        private String type;
        /**
         * Four levels of nesting, as in a GeoJSON MultiPolygon: polygons, then rings, then
         * positions, then the numbers of one position.
         */
        private List<List<List<List<Double>>>> coordinates;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<List<List<List<Double>>>> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<List<List<List<Double>>>> coordinates) {
            this.coordinates = coordinates;
        }

        /**
         * Builds the text by concatenation. The type is placed between quotes as is, and the
         * coordinates use Java's List toString, whose brackets and comma-space separators read as
         * JSON arrays. A null coordinates list throws NullPointerException here. Example: type
         * MultiPolygon with [[[[1.0, 2.0]]]] gives a geometry of {"type":"MultiPolygon",
         * "coordinates":[[[[1.0, 2.0]]]]}.
         */
        @Override
        public String toString() {
            // GeoJSON Feature with this polygon as geometry
            return "{\n" +
                    "  \"geometry\":" +
                    "{\"type\":" +
                    "\"" + type + "\", " +
                    "\"coordinates\":" + coordinates.toString() +
                    "},  \"type\": \"Feature\"\n" +
                    "}";
        }
    }


}
