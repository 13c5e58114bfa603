/*
 * A data holder for one element of a route response's features array: a geometry with coordinate
 * pairs and a properties object. It has no logic; fields are plain and stay null until something
 * sets them.
 */
package com.midaza.huayitonglib.navi.onlineroute.bean;

import java.util.List;

/**
 * 一段路线：geometry 为 Web Mercator 坐标 [[x, y], [x, y]]，properties 为楼层等属性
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

    public static class GeometryBean {
        /**
         * Each inner list is one point in x, y order; nothing here enforces the pair size, so
         * readers must check it.
         */
        private List<List<Double>> coordinates;

        public List<List<Double>> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<List<Double>> coordinates) {
            this.coordinates = coordinates;
        }
    }
}
