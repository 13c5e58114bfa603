/*
 * Holds one floor's address, three identifiers and the longitude and latitude of its center, with
 * plain getters and setters and no checks. Unset string fields stay null and unset coordinates
 * stay 0.0. The toString method prints every field for logging or debugging, with string values
 * quoted and null printed as the word null.
 */
package com.midaza.huayitonglib.bean;

/*
 * 楼层数据 Bean
 */
public class FloorDataInfoBean {
    private String floorAddress;
    private String flId;
    private String mapId;
    private String bdId;
    /**
     * Both center values are primitive doubles, so a floor whose center was never set reports 0.0
     * rather than null and cannot be told apart from a real zero coordinate.
     */
    private double center_LNG;
    private double center_LAT;

    public String getFloorAddress() {
        return floorAddress;
    }

    public void setFloorAddress(String floorAddress) {
        this.floorAddress = floorAddress;
    }

    public String getFlId() {
        return flId;
    }

    public void setFlId(String flId) {
        this.flId = flId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public double getCenter_LNG() {
        return center_LNG;
    }

    public void setCenter_LNG(double center_LNG) {
        this.center_LNG = center_LNG;
    }

    public double getCenter_LAT() {
        return center_LAT;
    }

    public void setCenter_LAT(double center_LAT) {
        this.center_LAT = center_LAT;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and doubles appended bare, e.g.
        // FloorDataInfoBean{floorAddress='a', ..., center_LNG=0.0, center_LAT=0.0}.
        return "FloorDataInfoBean{" +
                "floorAddress='" + floorAddress + '\'' +
                ", flId='" + flId + '\'' +
                ", mapId='" + mapId + '\'' +
                ", bdId='" + bdId + '\'' +
                ", center_LNG=" + center_LNG +
                ", center_LAT=" + center_LAT +
                '}';
    }
}
