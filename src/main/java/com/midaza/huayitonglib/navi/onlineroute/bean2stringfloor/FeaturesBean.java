/*
 * Has the same shape as the long-floor FeaturesBean, but with its own properties type that carries
 * the floor as text. It reuses that class's GeometryBean, so the coordinate lists are read the
 * same way for both kinds of response.
 */
package com.midaza.huayitonglib.navi.onlineroute.bean2stringfloor;

import com.midaza.huayitonglib.navi.onlineroute.bean.FeaturesBean.GeometryBean;

/**
 * 一段路线：geometry 为 Web Mercator 坐标 [[x, y], [x, y]]，properties 为楼层（String）等属性
 */
public class FeaturesBean {

    private GeometryBean geometry;
    private PropertiesBean properties;

    public GeometryBean getGeometry() {
        return geometry;
    }

    public void setGeometry(GeometryBean geometry) {
        this.geometry = geometry;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    /**
     * floorAddress 不为空时这一段是垂直连接，category 为连接类别，altitude 为高度
     */
    public static class PropertiesBean {
        /**
         * The floor id as text; compare it with equals, not ==, and do not assume it parses as a
         * number.
         */
        private String floor;
        private String floorAddress;
        /**
         * Ints default to 0, so an unset altitude or category is indistinguishable from a real 0.
         */
        private int altitude;
        private int category;

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getFloorAddress() {
            return floorAddress;
        }

        public void setFloorAddress(String floorAddress) {
            this.floorAddress = floorAddress;
        }

        public int getAltitude() {
            return altitude;
        }

        public void setAltitude(int altitude) {
            this.altitude = altitude;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }
    }
}
