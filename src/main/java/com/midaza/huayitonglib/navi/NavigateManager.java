/*
 * Turns an offline A* route into navigation guidance. setAStarPath stores the ordered route and
 * rebuilds one PartInfo per lane segment, tagging the segments on either side of each vertical
 * connection with that connection's category. It then walks the parts backwards to fill in
 * remaining distance and next action. updatePosition snaps each location fix to the nearest
 * segment on its floor and hands a NaviInfo to the listener. mPartInfos is the state these steps
 * share, so updatePosition reports nothing until a route has been set.
 */
package com.midaza.huayitonglib.navi;

import android.util.Log;

import com.midaza.huayitonglib.navi.astar.navi.AStarConnectionPath;
import com.midaza.huayitonglib.navi.astar.navi.AStarLanePath;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.entity.NaviInfo;
import com.midaza.huayitonglib.navi.entity.NodeInfo;
import com.midaza.huayitonglib.navi.entity.PartInfo;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时导航（离线 A星路线）：把路线的每一段路变成一个 PartInfo，垂直联记为前后两段的类别，
 * 再把每次定位吸附到所在楼层最近的段上，报告剩余距离、下一动作和提示。坐标为 Web Mercator（米）。
 */
public class NavigateManager {

    private static final String TAG = NavigateManager.class.getSimpleName();

    private List<AStarPath> mAStarPaths = null;
    private List<PartInfo> mPartInfos = new ArrayList<>();
    private NavigateUpdateListener mNavigateUpdateListener = null;

    /**
     * 设置路线（按行进顺序的路段）并重建各段；null 时保留原来的段
     */
    public void setAStarPath(List<AStarPath> paths) {
        this.mAStarPaths = paths;
        if (mAStarPaths == null) {
            Log.e(TAG, "not exist original route data");
            return;
        }
        handlePartInfo();
    }

    private void handlePartInfo() {
        // Rebuilding from scratch restarts indexes at 0. Only lanes are added, so each index
        // equals the part's list position, which updatePosition relies on when it compares
        // indexes.
        mPartInfos.clear();
        int index = 0;
        // -1 marks a lane that no connection precedes.
        long startCategoryId = -1;
        for (AStarPath path : mAStarPaths) {
            if (path instanceof AStarLanePath) {
                Point from = (Point) path.getFrom().getVertex().getShape();
                Point to = (Point) path.getTo().getVertex().getShape();
                long floorId = path.getFrom().getVertex().getPlanarGraphId();
                PartInfo partInfo = new PartInfo();
                partInfo.setIndex(index);
                partInfo.setFloorId(floorId);
                // 点的 z 是所在楼层的高度
                partInfo.setFloorHeight(from.getCoordinate().z);
                partInfo.setStartNode(new NodeInfo(from.getX(), from.getY(), floorId));
                partInfo.setEndNode(new NodeInfo(to.getX(), to.getY(), floorId));
                partInfo.setAngle(calculateAngle(from.getX(), from.getY(), to.getX(), to.getY()));
                partInfo.setLength(path.getWeight());
                // 垂直联之后的第一段记下它的类别
                partInfo.setStartCategoryId(startCategoryId);
                startCategoryId = -1;
                mPartInfos.add(partInfo);
                index++;
            } else if (path instanceof AStarConnectionPath) {
                // 垂直联是前一段的终点类别（电梯、扶梯、楼梯）
                long categoryId = ((AStarConnectionPath) path).getCategoryId();
                // A connection before any lane has no previous part to tag; it only sets
                // startCategoryId for the first lane.
                if (!mPartInfos.isEmpty()) {
                    mPartInfos.get(mPartInfos.size() - 1).setEndCategoryId(categoryId);
                }
                startCategoryId = categoryId;
            }
        }
        updatePartInfo();
    }

    /**
     * 从后往前：每段的 distance 为其后各段长度之和，下一动作由和下一段的夹角定，下一段换了楼层就是换层
     */
    private void updatePartInfo() {
        // Walking backwards makes each next part's distance ready before the current part reads
        // it. Example: lengths 10, 20 and 30 give distances 50, 30 and 0.
        for (int i = mPartInfos.size() - 1; i >= 0; i--) {
            PartInfo currentPart = mPartInfos.get(i);
            if (i + 1 >= mPartInfos.size()) {
                currentPart.setDistance(0);
                currentPart.setNextAction(ActionState.ACTION_ARRIVE);
                continue;
            }
            PartInfo nextPart = mPartInfos.get(i + 1);
            currentPart.setDistance(nextPart.getLength() + nextPart.getDistance());
            if (nextPart.getFloorId() == currentPart.getFloorId()) {
                // 夹角折到 [-180, 180]，正为顺时针（向右）
                float angle = nextPart.getAngle() - currentPart.getAngle();
                // Example: current 350 and next 10 give -340, which folds to 20, a front-right
                // turn.
                if (angle > 180) {
                    angle = angle - 360;
                } else if (angle < -180) {
                    angle = angle + 360;
                }
                // Bands: 80 to 100 is a plain turn, under 80 a front turn and over 100 a back
                // turn, with the sign choosing right or left.
                if (angle >= 80 && angle <= 100) {
                    currentPart.setNextAction(ActionState.ACTION_TURN_RIGHT);
                } else if (angle > 0 && angle < 80) {
                    currentPart.setNextAction(ActionState.ACTION_FRONT_RIGHT);
                } else if (angle > 100 && angle <= 180) {
                    currentPart.setNextAction(ActionState.ACTION_BACK_RIGHT);
                } else if (angle >= -100 && angle <= -80) {
                    currentPart.setNextAction(ActionState.ACTION_TURN_LEFT);
                } else if (angle >= -180 && angle < -100) {
                    currentPart.setNextAction(ActionState.ACTION_BACK_LEFT);
                } else if (angle < 0 && angle > -80) {
                    currentPart.setNextAction(ActionState.ACTION_FRONT_LEFT);
                }
            } else {
                // A floor change takes precedence, and the angle is not checked at all.
                currentPart.setNextAction(ActionState.CHANGE_FLOOR);
            }
        }
    }

    public void setNavigateUpdateListener(NavigateUpdateListener navigateUpdateListener) {
        this.mNavigateUpdateListener = navigateUpdateListener;
    }

    /**
     * 定位更新：吸附到 floorId 楼层上最近的一段；该楼层没有路线时忽略
     */
    public void updatePosition(long floorId, double x, double y, double angle) {
        // Only parts on floorId compete. On a tie the earlier part keeps the win, because the
        // comparison is strict.
        PartInfo minPart = null;
        double minDistance = Double.MAX_VALUE;
        for (PartInfo part : mPartInfos) {
            if (floorId != part.getFloorId()) {
                continue;
            }
            double distance = part.getDistanceByPoint(x, y);
            if (distance < minDistance) {
                minPart = part;
                minDistance = distance;
            }
        }
        if (minPart == null) {
            return;
        }
        NaviInfo naviInfo = new NaviInfo();
        naviInfo.setFloorId(minPart.getFloorId());
        naviInfo.setOriginalX(x);
        naviInfo.setOriginalY(y);
        naviInfo.setDistance(minDistance);
        double[] result = minPart.getAdsorbPoint(x, y);
        naviInfo.setOnLineX(result[0]);
        naviInfo.setOnLineY(result[1]);
        // remainLength runs from the snapped point to this part's end; adding the part's distance
        // gives the route total. Example: 7.6 m left here plus 50 m after gives 57.6 m.
        naviInfo.setRemainLength(minPart.getDistanceFromEndNode(result[0], result[1]));
        naviInfo.setTotalRemainLength(naviInfo.getRemainLength() + minPart.getDistance());
        naviInfo.setAdsorbPart(minPart);
        naviInfo.setNextAction(minPart.getNextAction());
        // The cast truncates the remaining metres, so 7.6 m shows as 7, followed by the action's
        // text.
        naviInfo.setNaviTip("直行" + (int) naviInfo.getRemainLength() + "米后" + minPart.getNextAction().toString());

        // 之前的段：起点已走过，换层段的终点也已走过；当前段起点走过终点未走；之后的段终点未走
        int currentIndex = minPart.getIndex();
        // Example with current index 1: part 0 adds its start as passed (and its end too if it
        // changes floor); part 1 adds its start as passed and its end as unpassed; part 2 adds
        // only its end as unpassed.
        for (PartInfo part : mPartInfos) {
            if (part.getIndex() < currentIndex) {
                naviInfo.addPassedNode(part.getStartNode());
                if (part.getNextAction() == ActionState.CHANGE_FLOOR) {
                    naviInfo.addPassedNode(part.getEndNode());
                }
            } else if (part.getIndex() > currentIndex) {
                naviInfo.addUnPassedNode(part.getEndNode());
            } else {
                naviInfo.addPassedNode(part.getStartNode());
                naviInfo.addUnPassedNode(part.getEndNode());
            }
        }
        // Without a listener, the computed NaviInfo is dropped.
        if (mNavigateUpdateListener != null) {
            mNavigateUpdateListener.onNavigateUpdate(naviInfo);
        }
    }

    /**
     * 方位角：正北（+y）为 0，顺时针，[0, 360)
     */
    private float calculateAngle(double startX, double startY, double endX, double endY) {
        // atan2 gives the math angle, counter-clockwise from +x. Folding it to [0, 360) and taking
        // 90 minus it gives the bearing. Example: due east gives 0 and then 90; due south gives
        // -90, then 270, then -180, which folds to 180.
        float result = (float) Math.toDegrees(Math.atan2(endY - startY, endX - startX));
        if (result < 0) {
            result = result + 360;
        }
        result = 90 - result;
        if (result < 0) {
            result = 360 + result;
        }
        return result;
    }

    /**
     * 返回的是内部列表，setAStarPath 会清空并重填它
     */
    public List<PartInfo> getPartInfos() {
        return mPartInfos;
    }
}
