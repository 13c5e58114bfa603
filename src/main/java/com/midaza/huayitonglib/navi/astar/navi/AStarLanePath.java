/*
 * Same-floor edge whose weight is fixed at construction from the JTS distance between its two
 * vertex shapes; its altitude is always zero.
 */
package com.midaza.huayitonglib.navi.astar.navi;

/**
 * 同一平面图内沿路线的一段，从 from 走到 to；权重为两点的平面距离（米）
 */
public class AStarLanePath extends AStarPath {

    private double mWeight;

    public AStarLanePath(AStarVertex from, AStarVertex to) {
        this.from = from;
        this.to = to;
        this.mWeight = from.getVertex().getShape().distance(to.getVertex().getShape());
    }

    /**
     * 路线在同一楼层上，没有高度变化
     */
    @Override
    public double getAltitude() {
        return 0;
    }

    @Override
    public double getWeight() {
        return mWeight;
    }
}
