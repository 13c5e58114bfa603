/*
 * Path direction: either one-way only or passable both ways.
 */
package com.midaza.huayitonglib.navi.astar.model.path;

import java.io.Serializable;

/**
 * 方向
 */
public enum Direction implements Serializable {
    ONEWAY,
    TWOWAY
}
