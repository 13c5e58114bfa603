/*
 * One segment of a planned route between a start node and an end node, plus values its builder
 * sets: index, floor as long and as text, floor height, angle, length, remaining distance, the
 * category ids of its ends and the action after it. The geometry helpers build a JTS LineSegment
 * from the current nodes on every call. Both nodes must therefore be set before any helper is
 * used, and a later change to a node is picked up with no extra step.
 */
package com.midaza.huayitonglib.navi.entity;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

/**
 * 路径中的一段：起止两个节点，平面 Web Mercator 坐标（米）。
 * distance 是其后所有段的长度之和（到终点的距离，不含本段）。
 */
public class PartInfo {

    private int mIndex;
    private long mFloorId;
    private String mFloorId4String;
    private double mFloorHeight;
    private NodeInfo mStartNode;
    private NodeInfo mEndNode;
    private float mAngle;
    private double mLength;
    private double mDistance;
    private long mStartCategoryId;
    private long mEndCategoryId;
    // 后一段直行时 updatePartInfo 不设动作，保持直行
    private ActionState mNextAction = ActionState.ACTION_STRAIGHT;

    /**
     * 点到本段（线段，不是直线）的平面距离
     */
    public double getDistanceByPoint(double x, double y) {
        // Measures to the nearest point of the segment, so a point beyond an end is measured to
        // that end: for segment (0,0)-(10,0), the point (15,3) gives sqrt(25+9) ≈ 5.83, not 3.
        return getSegment().distance(new Coordinate(x, y));
    }

    /**
     * 点在本段上的吸附点（线段上最近的点）{x, y}
     */
    public double[] getAdsorbPoint(double x, double y) {
        // The result is clamped to the segment: for (0,0)-(10,0), the point (4,3) gives {4,0} and
        // the point (-2,1) gives {0,0}.
        Coordinate coordinate = getSegment().closestPoint(new Coordinate(x, y));
        return new double[]{coordinate.x, coordinate.y};
    }

    /**
     * 点到本段终点的平面距离
     */
    public double getDistanceFromEndNode(double x, double y) {
        // A straight line to the end node that ignores the segment: end (10,0) and point (4,3)
        // give sqrt(36+9) ≈ 6.71.
        double subX = mEndNode.getX() - x;
        double subY = mEndNode.getY() - y;
        return Math.sqrt(subX * subX + subY * subY);
    }

    private LineSegment getSegment() {
        // Builds a new segment on each call and caches nothing; it throws NullPointerException
        // while either node is unset.
        return new LineSegment(mStartNode.getX(), mStartNode.getY(), mEndNode.getX(), mEndNode.getY());
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public long getFloorId() {
        return mFloorId;
    }

    public void setFloorId(long floorId) {
        this.mFloorId = floorId;
    }

    public String getFloorId4String() {
        return mFloorId4String;
    }

    public void setFloorId4String(String floorId4String) {
        this.mFloorId4String = floorId4String;
    }

    public void setFloorHeight(double floorHeight) {
        this.mFloorHeight = floorHeight;
    }

    public NodeInfo getStartNode() {
        return mStartNode;
    }

    public void setStartNode(NodeInfo startNode) {
        this.mStartNode = startNode;
    }

    public NodeInfo getEndNode() {
        return mEndNode;
    }

    public void setEndNode(NodeInfo endNode) {
        this.mEndNode = endNode;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    public double getLength() {
        return mLength;
    }

    public void setLength(double length) {
        this.mLength = length;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    public void setStartCategoryId(long startCategoryId) {
        this.mStartCategoryId = startCategoryId;
    }

    public long getEndCategoryId() {
        return mEndCategoryId;
    }

    public void setEndCategoryId(long endCategoryId) {
        this.mEndCategoryId = endCategoryId;
    }

    public ActionState getNextAction() {
        return mNextAction;
    }

    public void setNextAction(ActionState nextAction) {
        this.mNextAction = nextAction;
    }
}
