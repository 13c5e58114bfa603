/*
 * Turns an online route-planning JSON reply, whose features carry string floor ids, into per-floor
 * data for drawing the route and into a list of navigation entries. setSource clears all held
 * state and then parses. The parse walks the two-point segments in order and merges each run of
 * same-floor segments into one line feature. Segments with a floor address count as connections
 * and become point features. It also builds an ordered list of lane and connection entries.
 * Results stay in the one shared instance until the next setSource or clearPlanRouteShow, and the
 * getters hand out the held collections themselves.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.midaza.huayitonglib.navi.onlineroute.bean2stringfloor.FeaturesBean;
import com.midaza.huayitonglib.navi.onlineroute.bean2stringfloor.RouteBean;
import com.midaza.huayitonglib.navi.onlineroute.navientity.ConnectionNaviData;
import com.midaza.huayitonglib.navi.onlineroute.navientity.LaneNaviData2;
import com.midaza.huayitonglib.navi.onlineroute.navientity.NaviData;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 楼层按String类型的floorId查找的在线算路结果管理
 */
public class SourceManagerOnline4String {

    public static final String TAG = SourceManagerOnline4String.class.getSimpleName();

    /**
     * Segment kinds: a feature with a non-empty floor address counts as a connection, any other as
     * a lane.
     */
    private static final int TYPE_LANE = 1;
    private static final int TYPE_CONNECTION = 2;
    /**
     * An empty floor id means there is no previous floor yet, so the first segment never triggers
     * a floor-change flush.
     */
    private static final String DEFAULT_STRING="";
    /**
     * -1 is the altitude given to lane entries before any connection altitude is known, and the
     * start value of laneIndex.
     */
    private static final int DEFAULT=-1;

    //针对路线相关的信息的处理
    private HashMap<String, FeatureCollection> mLaneSource2DisplayMap4String = new HashMap<>();  //保存路线显示相关的信息
    /**
     * Keyed by floor id; each collection holds point features marking where the route enters or
     * leaves a connection on that floor.
     */
    private HashMap<String, FeatureCollection> mConnectionSourceMap4String = new HashMap<>();//保存连接线相关的信息
    /**
     * Lon/lat of both ends of every accepted segment, in route order, so an end shared by two
     * segments appears twice.
     */
    private List<LatLng> mLatLngs = new ArrayList<>(); //保存路线上的所有的latlng点
    /**
     * Lane and connection entries in route order; the parse never appends a connection entry right
     * after another connection entry.
     */
    private List<NaviData> mNaviDatas4String = new ArrayList<>();
    /**
     * Floors in the order the route visits them; a floor repeats only if the route leaves it and
     * returns, since an id is added only when it differs from the last entry.
     */
    private LinkedList<String> mFloorIdList4String = new LinkedList<>();

    private static SourceManagerOnline4String sInstance;   //单例模式
    /**
     * Sum of the lengths of all accepted segments, reset to 0 by clear.
     */
    private double mDistance=0;

    private SourceManagerOnline4String() {
    }

    /**
     * Lazily creates the shared instance with double-checked locking; every caller shares the same
     * maps and lists.
     */
    public static SourceManagerOnline4String get() {
        if (sInstance == null) {
            synchronized (SourceManagerOnline.class) {
                if (sInstance == null) {
                    sInstance = new SourceManagerOnline4String();
                }
            }
        }
        return sInstance;
    }


    /**
     * Replaces any earlier result; returns true only if the reply parsed and had at least one
     * feature.
     */
    public boolean setSource(String result) {
        clear();
        return parse(result);
    }

    /**
     * Null when the route has no lane line on that floor.
     */
    public FeatureCollection getLaneSource2Display(String floorId) {
        return mLaneSource2DisplayMap4String.get(floorId);
    }

    public FeatureCollection getConnectionSource2Display(String floor) {
        return mConnectionSourceMap4String.get(floor);
    }

    /**
     * Returns the held list itself, so a later setSource or clearPlanRouteShow also empties the
     * list a caller kept.
     */
    public List<NaviData> getmNaviDatas4String() {
        return mNaviDatas4String;
    }

    public List<String> getFloorIdList4String() {
        return mFloorIdList4String;
    }

    public List<LatLng> getLatLngs() {
        return mLatLngs;
    }

    public void clearPlanRouteShow() {
        clear();
    }

    public double getDistance(){
        return mDistance;
    }



    //解析算路结果
    private boolean parse(String result) {
        boolean hasGot = false;//算路结果
        try {
            RouteBean routeBean = JSONObject.parseObject(result, RouteBean.class);
            List<FeaturesBean> featuresBeans = routeBean.getFeatures();
            if (featuresBeans != null && !featuresBeans.isEmpty()) {
                //这里的floorID是String
                parseStringFloorId(featuresBeans);
                hasGot = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasGot;
    }

    /**
     * Trace: A is a lane on F1, B a connection on F1 with altitude 5, C a connection on F2 with
     * altitude 8, D a lane on F2. A adds entry LA. B adds LB, then connection C1, sets LA and LB
     * to 5, and puts a point at B's end on F1. C's floor change flushes A and B as F1's line; C
     * puts a point at its start on F2, adds no second connection entry, then adds LC. D adds LD.
     * After the loop, C and D become F2's line and LC and LD get 8, giving LA5, LB5, C1, LC8, LD8.
     */
    private void parseStringFloorId(List<FeaturesBean> featuresBeans) {
        List<Position> points = new ArrayList<>();
        String floorId=DEFAULT_STRING;
        String floorIdPre =DEFAULT_STRING;
        Feature lanePolyline;
        int pre = TYPE_LANE;
        int laneIndex=DEFAULT;
        int altitudePre=DEFAULT;
        for (FeaturesBean featuresBean : featuresBeans) {
            List<List<Double>> coordinates = featuresBean.getGeometry().getCoordinates();
            // Only straight two-point segments with x,y pairs are used; any other feature is
            // skipped without touching state.
            if (coordinates.size() != 2 || coordinates.get(0).size() != 2 || coordinates.get(1).size() != 2) {
                continue;
            }
            floorId = featuresBean.getProperties().getFloor();
            // The first accepted segment always records its floor.
            if(mFloorIdList4String.isEmpty()){
                mFloorIdList4String.add(floorId);
            }else {
                if(!TextUtils.equals(mFloorIdList4String.getLast(),floorId)){
                    mFloorIdList4String.add(floorId);
                }
            }

            LaneNaviData2 laneNaviData= new LaneNaviData2();
            laneNaviData.setFloorId(floorId);//这个直接String赋value就好了
            laneNaviData.setFromX(coordinates.get(0).get(0));
            laneNaviData.setFromY(coordinates.get(0).get(1));
            laneNaviData.setToX(coordinates.get(1).get(0));
            laneNaviData.setToY(coordinates.get(1).get(1));
            // Starts with the last connection's altitude; the backfill below overwrites it once
            // the next connection, or the route end, is reached.
            laneNaviData.setAltitude(altitudePre);
            //楼层变化时，保存上一层的路线，同时对laneIndex重新赋值

            if (!TextUtils.equals(floorId, floorIdPre) && !TextUtils.equals(floorIdPre,DEFAULT_STRING)) {
                // Leaves laneIndex at 0 for the new floor's first segment.
                laneIndex=DEFAULT;  //更新楼层之后，走索引就重新开始记录
                laneIndex++;
                // The points gathered for the previous floor become one line in that floor's
                // collection; a floor the route revisits gets a second line in the same
                // collection.
                lanePolyline = convert(points);
                if (mLaneSource2DisplayMap4String.containsKey(floorIdPre)) {
                    mLaneSource2DisplayMap4String.get(floorIdPre).getFeatures().add(lanePolyline);
                } else {
                    List<Feature> featureList = new ArrayList<>();
                    featureList.add(lanePolyline);
                    FeatureCollection featureCollection = FeatureCollection.fromFeatures(featureList);
                    mLaneSource2DisplayMap4String.put(floorIdPre, featureCollection);
                }

                // The new run starts with the current segment, so that segment is not dropped at
                // the floor change.
                points = new ArrayList<>();

                double[] frompoint = CoordinateUtils.webMercator2lonLat(coordinates.get(0).get(0), coordinates.get(0).get(1));
                double[] topoint = CoordinateUtils.webMercator2lonLat(coordinates.get(1).get(0), coordinates.get(1).get(1));
                Position position1 = Position.fromCoordinates(frompoint);
                Position position2 = Position.fromCoordinates(topoint);
                points.add(position1);
                points.add(position2);
                // webMercator2lonLat's result is used as [lon, lat]: Position takes it as is, and
                // LatLng takes it swapped.
                LatLng latLng1 = new LatLng(frompoint[1], frompoint[0]);
                LatLng latLng2 = new LatLng(topoint[1], topoint[0]);
                mDistance=mDistance+CoordinateUtils.getDistance(latLng1,latLng2);
                mLatLngs.add(latLng1);
                mLatLngs.add(latLng2);
            } else {
                //如果同层的点,然后添加到points中
                double[] frompoint = CoordinateUtils.webMercator2lonLat(coordinates.get(0).get(0), coordinates.get(0).get(1));
                double[] topoint = CoordinateUtils.webMercator2lonLat(coordinates.get(1).get(0), coordinates.get(1).get(1));
                Position position1 = Position.fromCoordinates(frompoint);
                Position position2 = Position.fromCoordinates(topoint);
                points.add(position1);
                points.add(position2);
                LatLng latLng1 = new LatLng(frompoint[1], frompoint[0]);
                LatLng latLng2 = new LatLng(topoint[1], topoint[0]);
                mDistance=mDistance+CoordinateUtils.getDistance(latLng1,latLng2);
                mLatLngs.add(latLng1);
                mLatLngs.add(latLng2);
                laneIndex++;
            }
            floorIdPre = floorId;


            //看下是不是连接线
            int type = TYPE_LANE;
            if (!TextUtils.isEmpty(featuresBean.getProperties().getFloorAddress())) {
                type = TYPE_CONNECTION;
            }

            //连接线相关的操作

            if (type == TYPE_CONNECTION) {
                double[] doubles;
                Feature feature = null;
                // This connection's altitude goes to the lane entries back to the previous
                // connection and to later lane entries until the next connection.
                altitudePre=featuresBean.getProperties().getAltitude();
                ConnectionNaviData connectionNaviData = new ConnectionNaviData();
                connectionNaviData.setCategoryId(featuresBean.getProperties().getCategory());

                // Coming off a lane, the connection is marked at this segment's end point; the
                // lane entry is added first, so the check below always sees a lane entry and the
                // connection entry follows it.
                if (pre == TYPE_LANE) {   //代表上一层是楼道
                    doubles = CoordinateUtils.webMercator2lonLat(coordinates.get(1).get(0), coordinates.get(1).get(1));
                    feature = convert(doubles);
                    mNaviDatas4String.add(laneNaviData);
                    if (!mNaviDatas4String.isEmpty() && !(mNaviDatas4String.get(mNaviDatas4String.size() - 1) instanceof ConnectionNaviData)) {
                        mNaviDatas4String.add(connectionNaviData);
                        if (!mNaviDatas4String.isEmpty()) {
                            //回填上一个连接点之后路线的高度
                            for (int i = mNaviDatas4String.size() - 2; i >= 0; i--) {
                                NaviData naviData = mNaviDatas4String.get(i);
                                if (naviData instanceof ConnectionNaviData) {
                                    break;
                                }
                                LaneNaviData2 laneData = (LaneNaviData2) naviData;
                                laneData.setAltitude(altitudePre);
                            }
                        }
                    }
                } else if (pre == TYPE_CONNECTION) {  //代表上一层是连接点
                    // A connection right after a connection is marked at the segment's start
                    // point; a connection entry is added only if the last entry is not one
                    // already, and the lane entry comes after it.
                    doubles = CoordinateUtils.webMercator2lonLat(coordinates.get(0).get(0), coordinates.get(0).get(1));
                    feature = convert(doubles);

                    if (!mNaviDatas4String.isEmpty() && !(mNaviDatas4String.get(mNaviDatas4String.size() - 1) instanceof ConnectionNaviData)) {
                        mNaviDatas4String.add(connectionNaviData);
                        if (!mNaviDatas4String.isEmpty()) {
                            //回填上一个连接点之后路线的高度
                            for (int i = mNaviDatas4String.size() - 2; i >= 0; i--) {
                                NaviData naviData = mNaviDatas4String.get(i);
                                if (naviData instanceof ConnectionNaviData) {
                                    break;
                                }
                                LaneNaviData2 laneData = (LaneNaviData2) naviData;
                                laneData.setAltitude(altitudePre);
                            }
                        }
                    }

                    mNaviDatas4String.add(laneNaviData);


                }

                if (feature != null) {
                    // Connection points are filed under the current segment's floor, which after a
                    // floor change is the new floor.
                    if (mConnectionSourceMap4String.containsKey(floorId)) {
                        mConnectionSourceMap4String.get(floorId).getFeatures().add(feature);
                    } else {
                        List<Feature> list = new ArrayList<>();
                        list.add(feature);
                        FeatureCollection featureCollection = FeatureCollection.fromFeatures(list);
                        mConnectionSourceMap4String.put(floorId, featureCollection);
                    }
                }
            } else {
                mNaviDatas4String.add(laneNaviData);
            }

            // Decides which connection branch the next segment takes.
            pre = type;
        }

        // Flushes the last floor's run; points is empty only if no segment passed the shape check.
        if (!points.isEmpty()) {
            lanePolyline = convert(points);
            if (mLaneSource2DisplayMap4String.containsKey(floorId)) {
                mLaneSource2DisplayMap4String.get(floorId).getFeatures().add(lanePolyline);
            } else {
                List<Feature> featureList = new ArrayList<>();
                featureList.add(lanePolyline);
                FeatureCollection featureCollection = FeatureCollection.fromFeatures(featureList);
                mLaneSource2DisplayMap4String.put(floorId, featureCollection);
            }
            if (!mNaviDatas4String.isEmpty()) {
                // Lane entries after the last connection take the last known altitude, or -1 if
                // the route had no connection.
                for (int i = mNaviDatas4String.size() - 1; i >= 0; i--) {
                    NaviData naviData = mNaviDatas4String.get(i);
                    if (naviData instanceof ConnectionNaviData) {
                        break;
                    }
                    LaneNaviData2 laneNaviData2 = (LaneNaviData2) naviData;
                    laneNaviData2.setAltitude(altitudePre);
                }
            }
        }
    }



    private void clear() {
        mConnectionSourceMap4String.clear();
        mLaneSource2DisplayMap4String.clear();
        mLatLngs.clear();
        mNaviDatas4String.clear();
        mFloorIdList4String.clear();
        mDistance=0;
    }

    /**
     * Builds a line through the positions in list order.
     */
    private Feature convert(List<Position> positions) {
        LineString lineString = LineString.fromCoordinates(positions);
        Feature feature = Feature.fromGeometry(lineString);
        return feature;
    }

    /**
     * Builds a point feature from one [lon, lat] pair.
     */
    private Feature convert(double[] doubles) {
        Position position = Position.fromCoordinates(doubles);
        Point point = Point.fromCoordinates(position);
        Feature feature = Feature.fromGeometry(point);
        return feature;
    }

}
