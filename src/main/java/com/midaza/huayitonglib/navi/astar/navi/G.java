/*
 * Cost function that takes the from vertex, the current path and an altitude.
 */
package com.midaza.huayitonglib.navi.astar.navi;

public interface G {
    double G(AStarVertex from, AStarPath currentPath, double altitude);
}
