/*
 * Shared navigation tolerance, fixed at 0.01.
 */
package com.midaza.huayitonglib.navi.astar.navi;

public class NaviConstants {
    public static final double TOLERANCE = 0.01;
}
