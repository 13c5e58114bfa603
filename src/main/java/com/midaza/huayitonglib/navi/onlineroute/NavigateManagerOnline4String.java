/*
 * Does the same work as NavigateManagerOnline, but floors are identified by string ids read from
 * LaneNaviData2 items and compared with TextUtils. setDatas must run first. handlePartInfo2 turns
 * lanes into PartInfo segments and records connection categories between them, and updatePartInfo
 * fills each part's length still ahead and its closing action. updatePosition snaps a fix to the
 * nearest part whose string floor id matches, fills a NaviInfo with snapped coordinates, remaining
 * lengths, a text tip and node lists, and passes it to the listener.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.text.TextUtils;
import android.util.Log;

import com.midaza.huayitonglib.navi.NavigateUpdateListener;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.entity.NaviInfo;
import com.midaza.huayitonglib.navi.entity.NodeInfo;
import com.midaza.huayitonglib.navi.entity.PartInfo;
import com.midaza.huayitonglib.navi.onlineroute.navientity.ConnectionNaviData;
import com.midaza.huayitonglib.navi.onlineroute.navientity.LaneNaviData2;
import com.midaza.huayitonglib.navi.onlineroute.navientity.NaviData;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

public class NavigateManagerOnline4String {

    private static final String TAG = NavigateManagerOnline4String.class.getSimpleName();

    /**
     * Route items from the last setDatas call; only the reference is stored.
     */
    private List<NaviData> mDatas = null;
    /**
     * Parts in route order; a part's index is also its list position, and updatePosition looks
     * parts up by that index.
     */
    private List<PartInfo> mPartInfos = new ArrayList<>();
    /**
     * Target of each update; while it is null, results are discarded.
     */
    private NavigateUpdateListener mNavigateUpdateListener = null;

    /**
     * Swaps in a new route and rebuilds the parts immediately. With a null list the rebuild throws
     * before clearing, the error is only logged, and the old parts remain.
     */
    public void setDatas(List<NaviData> datas){
        this.mDatas = datas;
        try {
            handlePartInfo2();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Creates one part per LaneNaviData2, in order, skipping nulls and other item types. A
     * ConnectionNaviData gives its category to the preceding part as the end category and to the
     * following lane part as the start category; otherwise both stay -1. Example: lane A,
     * connection with category 3, lane B gives A an end category of 3 and B a start category of 3.
     */
    private void handlePartInfo2() throws IllegalAccessException {
        if(mDatas == null){
            throw new IllegalAccessException("not exist original route data");
        }
        // Clearing first keeps parts from a previous route out of the rebuilt list.
        mPartInfos.clear();
        int index = 0;
        long startCategoryId = -1;
        for(NaviData naviData:mDatas){
            if(naviData == null){
                continue;
            }
            // The lane's floor is kept as a string here, and its coordinates give nodes, bearing
            // and length.
            if(naviData instanceof LaneNaviData2){
                LaneNaviData2 laneNaviData = (LaneNaviData2) naviData;
                PartInfo partInfo = new PartInfo();
                partInfo.setIndex(index);
                partInfo.setFloorId4String(laneNaviData.getFloorId());
                partInfo.setFloorHeight(laneNaviData.getAltitude());
                NodeInfo startNodeInfo = new NodeInfo(laneNaviData.getFromX(), laneNaviData.getFromY(), laneNaviData.getFloorId());
                NodeInfo endNodeInfo = new NodeInfo(laneNaviData.getToX(), laneNaviData.getToY(), laneNaviData.getFloorId());
                partInfo.setStartNode(startNodeInfo);
                partInfo.setEndNode(endNodeInfo);
                partInfo.setAngle(calculateAngle(laneNaviData.getFromX(), laneNaviData.getFromY(), laneNaviData.getToX(), laneNaviData.getToY()));
                partInfo.setLength(calculateLength(laneNaviData.getFromX(), laneNaviData.getFromY(), laneNaviData.getToX(), laneNaviData.getToY()));
                // A start category is used by only one lane part, then reset to -1.
                partInfo.setStartCategoryId(startCategoryId);
                startCategoryId = -1;
                mPartInfos.add(partInfo);
                index ++;
            }else if(naviData instanceof ConnectionNaviData){
                // A connection that comes before the first lane has no part to attach to and is
                // skipped.
                if(!mPartInfos.isEmpty()){
                    PartInfo lastPartInfo = mPartInfos.get(mPartInfos.size()-1);
                    if(lastPartInfo != null){
                        ConnectionNaviData connectionNaviData = (ConnectionNaviData)naviData;
                        if(connectionNaviData != null){
                            lastPartInfo.setEndCategoryId(connectionNaviData.getCategoryId());
                            startCategoryId = connectionNaviData.getCategoryId();
                        }
                    }
                }
            }
        }
        // Runs only after the loop, because each part's distance and action depend on the part
        // after it.
        updatePartInfo();
    }

    /**
     * Iterates backwards so the following part's distance is ready when read. Distance is the sum
     * of lengths of all later parts; lengths 5, 15 and 25 give 40, 25 and 0.
     */
    private void updatePartInfo(){
        for(int i = mPartInfos.size() - 1; i >= 0; i--){
            PartInfo currentPart = mPartInfos.get(i);
            if(currentPart == null){
                continue;
            }
            // The final part ends the route, with nothing left ahead.
            if(i + 1 >= mPartInfos.size()){
                currentPart.setDistance(0);
                currentPart.setNextAction(ActionState.ACTION_ARRIVE);
                continue;
            }
            PartInfo nextPart = mPartInfos.get(i + 1);
            currentPart.setDistance(nextPart.getLength() + nextPart.getDistance());
            // TextUtils.equals treats two null ids as equal; if the ids differ, the part ends in
            // CHANGE_FLOOR instead of a turn.
            if(TextUtils.equals(nextPart.getFloorId4String(), currentPart.getFloorId4String())){
                // The difference is wrapped into -180..180, with positive values giving right-hand
                // actions. Example: 10 followed by 280 gives 270, minus 360 is -90, a left turn.
                float angle = nextPart.getAngle() - currentPart.getAngle();
                if(angle > 180){
                    angle = angle - 360;
                }else if(angle < -180){
                    angle = angle + 360;
                }
                // An angle within 80 to 100 degrees of straight ahead is a plain turn, below 80 a
                // front turn and above 100 a back turn.
                if(angle >=80 && angle <= 100){
                    currentPart.setNextAction(ActionState.ACTION_TURN_RIGHT);
                }else if(angle > 0 && angle < 80){
                    currentPart.setNextAction(ActionState.ACTION_FRONT_RIGHT);
                }else if(angle > 100 && angle <= 180){
                    currentPart.setNextAction(ActionState.ACTION_BACK_RIGHT);
                }else if(angle >= -100 && angle <= -80){
                    currentPart.setNextAction(ActionState.ACTION_TURN_LEFT);
                }else if(angle >= -180 && angle < -100){
                    currentPart.setNextAction(ActionState.ACTION_BACK_LEFT);
                }else if(angle < 0 && angle > -80){
                    currentPart.setNextAction(ActionState.ACTION_FRONT_LEFT);
                }

            }else{
                currentPart.setNextAction(ActionState.CHANGE_FLOOR);
            }
        }
    }

    public void setNavigateUpdateListener(NavigateUpdateListener navigateUpdateListener){
        this.mNavigateUpdateListener = navigateUpdateListener;
    }

    /**
     * Reports progress along the route for one fix. It returns silently for a null or empty floor
     * id, a coordinate of exactly 0, an empty part list, or a floor that no part matches.
     */
    public void updatePosition(String floorId, double x, double y, double angle){
        if(TextUtils.isEmpty(floorId) || x == 0 || y == 0 || mPartInfos.isEmpty()){
            return;
        }
        NaviInfo naviInfo = new NaviInfo();
        // The nearest part whose string floor id matches; a fix on a floor the route does not
        // visit is ignored.
        double minDistance = Double.MAX_VALUE;
        int indexIndex = -1;
        for(PartInfo part:mPartInfos){
            if(part == null){
                continue;
            }
            if(!TextUtils.equals(floorId, part.getFloorId4String())){
                continue;
            }
            double distance = part.getDistanceByPoint(x, y);
            // Ties go to the earlier part because the comparison is strict.
            if(distance < minDistance){
                indexIndex = part.getIndex();
                minDistance = distance;
            }
        }
        if(indexIndex < 0){
            return;
        }
        // This works because the parts were numbered 0, 1, 2 in the order they were added.
        PartInfo minPart = mPartInfos.get(indexIndex);
        naviInfo.setFloorId(minPart.getFloorId());
        naviInfo.setOriginalX(x);
        naviInfo.setOriginalY(y);
        naviInfo.setDistance(minPart.getDistanceByPoint(x, y));
        // The snapped point in result (x then y) is what the remaining length is measured from, up
        // to the part's end node.
        double[] result = minPart.getAdsorbPoint(x, y);
        naviInfo.setOnLineX(result[0]);
        naviInfo.setOnLineY(result[1]);
        naviInfo.setRemainLength(minPart.getDistanceFromEndNode(result[0], result[1]));
        // Adds this part's distance, the summed length of all later parts; for example, 8 left
        // here plus 40 ahead gives 48.
        naviInfo.setTotalRemainLength(naviInfo.getRemainLength() + minPart.getDistance());
        naviInfo.setAdsorbPart(minPart);
        naviInfo.setNextAction(minPart.getNextAction());
        StringBuilder stringBuilder = new StringBuilder();
        // The remaining length is truncated, not rounded, so 7.8 is shown as 7.
        stringBuilder.append("直行").append((int)naviInfo.getRemainLength()).append("米后")
                .append(minPart.getNextAction().toString());
        naviInfo.setNaviTip(stringBuilder.toString());

        // Nodes before the snapped part are passed, nodes after it are unpassed, and the snapped
        // part contributes its start to the passed list and its end to the unpassed list.
        for(int i = 0; i < mPartInfos.size(); i++){
            PartInfo part = mPartInfos.get(i);
            if(part == null){
                continue;
            }
            if(i < indexIndex){
                naviInfo.addPassedNode(part.getStartNode());
                // Across a floor change, the next part starts on another floor, so this end node
                // is added to close the passed path on this floor.
                if(part.getNextAction() == ActionState.CHANGE_FLOOR){
                    naviInfo.addPassedNode(part.getEndNode());
                }
            }else if(i > indexIndex){
                naviInfo.addUnPassedNode(part.getEndNode());
            } else {
                naviInfo.addPassedNode(part.getStartNode());
                naviInfo.addUnPassedNode(part.getEndNode());
            }
        }
        // Without a listener, the update built above is simply dropped.
        if(mNavigateUpdateListener != null){
            mNavigateUpdateListener.onNavigateUpdate(naviInfo);
        }

    }

    /**
     * Euclidean length between two Point objects.
     */
    private double calculateLength(Point startPoint, Point endPoint){
        double subX = endPoint.getX() - startPoint.getX();
        double subY = endPoint.getY() - startPoint.getY();
        return Math.sqrt(subX * subX + subY * subY);
    }

    /**
     * Straight-line length; (1,1) to (4,5) gives 5.
     */
    private double calculateLength(double startX, double startY,double endX, double endY){
        double subX = endX - startX;
        double subY = endY - startY;
        return Math.sqrt(subX * subX + subY * subY);
    }

    /**
     * Gives a bearing in [0, 360), clockwise from +y. The counter-clockwise atan2 angle from +x is
     * first moved into [0, 360) and then subtracted from 90. Moving along +x gives 90 and along -y
     * gives 180; equal start and end points give 90.
     */
    private float calculateAngle(double startX, double startY,double endX, double endY){
        double xDAngle = endX - startX;
        double yDAngle = endY - startY;
        float result = (float)Math.toDegrees(Math.atan2(yDAngle, xDAngle));
        if(result < 0){
            result = result + 360;
        }
        // 90 minus a value in [0, 360) falls in (-270, 90], so one wrap of 360 restores the range.
        result = 90 - result;
        if(result < 0){
            result = 360 + result;
        }
        return result;
    }

    /**
     * Point-based form of the bearing calculation.
     */
    private float calculateAngle(Point startPoint, Point endPoint){
        double xDAngle = endPoint.getX() - startPoint.getX();
        double yDAngle = endPoint.getY() - startPoint.getY();
        float result = (float)Math.toDegrees(Math.atan2(yDAngle, xDAngle));
        if(result < 0){
            result = result + 360;
        }
        result = 90 - result;
        if(result < 0){
            result = 360 + result;
        }
        return result;
    }

    /**
     * Converts relative height to a level at 5 units each. Non-negative heights start at level 1
     * (0 to under 5 is 1, 10 is 3), and negative ones round toward zero (-4 is 0, -6 is -1).
     */
    public int getFloorHeight(double relativeHeight){
        int height = 0;
        if(relativeHeight >= 0){
            height = (int)Math.floor((relativeHeight / 5)) + 1;
        }else{
            height = (int)Math.ceil(relativeHeight / 5);
        }
        return height;
    }

    /**
     * Returns the internal list itself, not a copy, so caller edits change what updatePosition
     * matches against.
     */
    public List<PartInfo> getPartInfos() {
        return mPartInfos;
    }

}
