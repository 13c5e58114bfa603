/*
 * Node of the A* graph that wraps a Vertex position, the list of outgoing paths and the per-search
 * costs. The setters are package-private, so only code in this package, such as AStar, can change
 * the search fields.
 */
package com.midaza.huayitonglib.navi.astar.navi;

import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A星路网的一个点：所在位置（getVertex()，JTS 点和平面图 id）、从它出发的路段，以及一次搜索中的代价。
 */
public class AStarVertex {

    private Vertex mVertex;
    // 从该点出发的路段
    private List<AStarPath> mPaths = new ArrayList<>();

    // 搜索状态：已走代价、到终点的估计、到达该点的路段（起点为 null），由 AStar 在每次搜索首次到达时重置
    private double mG;
    private double mH;
    private AStarPath mPrePath;

    public AStarVertex(Vertex vertex) {
        this.mVertex = vertex;
    }

    public Vertex getVertex() {
        return mVertex;
    }

    /**
     * Returns the live list, so edits to it change the graph; AStar copies it before adding a
     * search's extra paths.
     */
    public List<AStarPath> getPaths() {
        return mPaths;
    }

    public double getG() {
        return mG;
    }

    void setG(double g) {
        this.mG = g;
    }

    double getH() {
        return mH;
    }

    void setH(double h) {
        this.mH = h;
    }

    AStarPath getPrePath() {
        return mPrePath;
    }

    void setPrePath(AStarPath prePath) {
        this.mPrePath = prePath;
    }

    /**
     * 点的位置：Web Mercator 平面坐标（米）的 JTS 点，z 为所在楼层的高度，以及所在平面图（楼层）id
     */
    public static class Vertex {
        private Geometry mShape;
        private Long mPlanarGraphId;

        public Vertex(Geometry shape, Long planarGraphId) {
            this.mShape = shape;
            this.mPlanarGraphId = planarGraphId;
        }

        public Geometry getShape() {
            return mShape;
        }

        public Long getPlanarGraphId() {
            return mPlanarGraphId;
        }
    }
}
