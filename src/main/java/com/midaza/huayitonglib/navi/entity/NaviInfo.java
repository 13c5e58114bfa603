/*
 * Holds one real-time navigation update as plain mutable state: the raw position and its floor,
 * the point snapped onto the route and its distance to it, the remaining lengths, the part the
 * position was snapped to, the next action with its tip, and the route nodes split into passed and
 * not yet passed. Every scalar field is filled through its setter with no checks. The two node
 * lists start empty and only grow through the add methods, so reusing one instance for a later
 * update keeps the earlier nodes.
 */
package com.midaza.huayitonglib.navi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次实时导航更新：定位点、吸附到路线上的点、剩余距离、下一动作和提示，以及已走过/未走过的节点。
 */
public class NaviInfo {

    /**
     * A long id, while NodeInfo stores its floor as text.
     */
    private long mFloorId;
    private double mOriginalX;
    private double mOriginalY;
    private double mDistance;
    private double mOnLineX;
    private double mOnLineY;
    private double mRemainLength;
    private double mTotalRemainLength;
    private PartInfo mAdsorbPart;
    private ActionState mNextAction;
    private String mNaviTip;
    /**
     * Created with the object and never replaced, so the add methods can append at once.
     */
    private List<NodeInfo> mPassedNodeArray = new ArrayList<>();
    private List<NodeInfo> mUnPassedNodeArray = new ArrayList<>();

    public void setFloorId(long floorId) {
        this.mFloorId = floorId;
    }

    public void setOriginalX(double originalX) {
        this.mOriginalX = originalX;
    }

    public void setOriginalY(double originalY) {
        this.mOriginalY = originalY;
    }

    /**
     * 定位点到吸附段的距离
     */
    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    public double getOnLineX() {
        return mOnLineX;
    }

    public void setOnLineX(double onLineX) {
        this.mOnLineX = onLineX;
    }

    public double getOnLineY() {
        return mOnLineY;
    }

    public void setOnLineY(double onLineY) {
        this.mOnLineY = onLineY;
    }

    public double getRemainLength() {
        return mRemainLength;
    }

    public void setRemainLength(double remainLength) {
        this.mRemainLength = remainLength;
    }

    public double getTotalRemainLength() {
        return mTotalRemainLength;
    }

    public void setTotalRemainLength(double totalRemainLength) {
        this.mTotalRemainLength = totalRemainLength;
    }

    public PartInfo getAdsorbPart() {
        return mAdsorbPart;
    }

    public void setAdsorbPart(PartInfo adsorbPart) {
        this.mAdsorbPart = adsorbPart;
    }

    public ActionState getNextAction() {
        return mNextAction;
    }

    public void setNextAction(ActionState nextAction) {
        this.mNextAction = nextAction;
    }

    public String getNaviTip() {
        return mNaviTip;
    }

    public void setNaviTip(String naviTip) {
        this.mNaviTip = naviTip;
    }

    /**
     * Returns the live list, not a copy, so anything a caller adds or removes shows up in this
     * object.
     */
    public List<NodeInfo> getPassedNodeArray() {
        return mPassedNodeArray;
    }

    public void addPassedNode(NodeInfo nodeInfo) {
        mPassedNodeArray.add(nodeInfo);
    }

    public void addUnPassedNode(NodeInfo nodeInfo) {
        mUnPassedNodeArray.add(nodeInfo);
    }
}
