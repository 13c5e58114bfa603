/*
 * Serializable POI record holding its shape, its planar graph id and its door ids.
 */
package com.midaza.huayitonglib.navi.astar.model;

import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Set;

public class PoiInfo implements Serializable {
    public Geometry shape;
    public Long planarGraphId;
    public Set<Long> doorIds;
}
