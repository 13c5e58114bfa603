/*
 * Base for a path between two A* vertices; subclasses set both ends and supply altitude and
 * weight.
 */
package com.midaza.huayitonglib.navi.astar.navi;

public abstract class AStarPath {
    protected AStarVertex from;
    protected AStarVertex to;

    public AStarVertex getFrom() {
        return from;
    }

    public AStarVertex getTo() {
        return to;
    }

    public abstract double getAltitude();

    public abstract double getWeight();

}
