/*
 * Serializable set of the seven kinds of map feature, from location to door.
 */
package com.midaza.huayitonglib.navi.astar.model;

import java.io.Serializable;

public enum Type implements Serializable {
    LOCATION,
    BUILDING,
    PLANAR_GRAPH,
    FLOOR,
    FACILITY,
    AREA,
    DOOR
}
