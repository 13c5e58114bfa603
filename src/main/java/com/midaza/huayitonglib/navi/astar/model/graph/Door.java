/*
 * Serializable door record with public id, planar graph id and JTS shape fields, and no behaviour.
 */
package com.midaza.huayitonglib.navi.astar.model.graph;

import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

/**
 * 门：POI 出入路网的点，位于某个平面图的路线上
 */
public class Door implements Serializable {
    public Long id;
    public Long planarGraphId;
    public Geometry shape;
}
