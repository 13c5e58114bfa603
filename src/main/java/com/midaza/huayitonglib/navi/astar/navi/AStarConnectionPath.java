/*
 * Edge between floors whose weight and altitude are computed once, from the two endpoint JTS
 * points.
 */
package com.midaza.huayitonglib.navi.astar.navi;

import com.vividsolutions.jts.geom.Point;

/**
 * 两个平面图之间的垂直联（电梯、扶梯、楼梯），从 from 到 to。
 * 权重为两端的平面距离，高度为两端楼层的高度差（to 减 from，米）。
 */
public class AStarConnectionPath extends AStarPath {

    private long mCategoryId;
    private double mWeight;
    private double mAltitude;

    public AStarConnectionPath(AStarVertex from, AStarVertex to, long categoryId) {
        this.from = from;
        this.to = to;
        this.mCategoryId = categoryId;
        Point fromPoint = (Point) from.getVertex().getShape();
        Point toPoint = (Point) to.getVertex().getShape();
        this.mWeight = fromPoint.distance(toPoint);
        // The weight ignores z, so only the altitude carries the floor difference. It is signed:
        // going from height 0 to height 4.5 gives 4.5, and the way back down gives -4.5.
        this.mAltitude = toPoint.getCoordinate().z - fromPoint.getCoordinate().z;
    }

    /**
     * 类别 id：24091000 电梯 ... 24098000 楼梯
     */
    public long getCategoryId() {
        return mCategoryId;
    }

    @Override
    public double getAltitude() {
        return mAltitude;
    }

    @Override
    public double getWeight() {
        return mWeight;
    }
}
