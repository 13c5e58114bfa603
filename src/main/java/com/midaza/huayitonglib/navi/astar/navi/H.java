/*
 * Estimate function that takes a pair of A* vertices and returns a double.
 */
package com.midaza.huayitonglib.navi.astar.navi;

public interface H {

    double H(AStarVertex from, AStarVertex to);

}
