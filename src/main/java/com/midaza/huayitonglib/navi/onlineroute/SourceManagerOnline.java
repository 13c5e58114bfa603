/*
 * Turns a route response string into per-floor map features, a flat coordinate list, a total
 * distance and an ordered list of guidance entries, all held in one shared instance. setSource
 * clears every collection and then parses, so each call replaces the previous route. The getters
 * return the live collections themselves, which a later setSource or clearPlanRouteShow empties in
 * place. The response is parsed with fastjson into RouteBean, and only features whose geometry is
 * exactly two points of two numbers each are used. Those points carry Web Mercator x and y, which
 * are converted to longitude and latitude for display. Any exception during parsing is printed and
 * swallowed, leaving whatever was filled before it.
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
import com.midaza.huayitonglib.navi.onlineroute.bean.FeaturesBean;
import com.midaza.huayitonglib.navi.onlineroute.bean.RouteBean;
import com.midaza.huayitonglib.navi.onlineroute.navientity.ConnectionNaviData;
import com.midaza.huayitonglib.navi.onlineroute.navientity.LaneNaviData;
import com.midaza.huayitonglib.navi.onlineroute.navientity.NaviData;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SourceManagerOnline {
    public static final String TAG = SourceManagerOnline.class.getSimpleName();
    /**
     * Marks that no floor has been seen yet for preFloorId in parse.
     */
    private static final int DEFAULT = -1;
    /**
     * Kind of a used segment: an ordinary lane, or a vertical connection when its floorAddress is
     * not empty.
     */
    private static final int TYPE_LANE = 1;
    private static final int TYPE_CONNECTION = 2;
    private static SourceManagerOnline sInstance;
    /**
     * Keyed by floor id, with one LineString feature per continuous run on that floor; a floor the
     * route returns to gets a second feature.
     */
    private HashMap<Long, FeatureCollection> mLaneSource2DisplayMap;
    /**
     * Point features marking where the route meets a vertical connection, keyed by the floor of
     * that connection segment.
     */
    private HashMap<Long, FeatureCollection> mConnectionSourceMap;
    /**
     * Both endpoints of every used segment in route order, so shared vertices appear twice:
     * segments A–B and B–C give A, B, B, C.
     */
    private List<LatLng> mLatLngs;
    /**
     * Lane and connection entries in route order. Only LaneNaviData and ConnectionNaviData are
     * ever added, which the casts in parse rely on.
     */
    private List<NaviData> mNaviDatas;
    /**
     * Floor ids in visiting order with consecutive repeats dropped: segments on floors 3, 3, 5, 3
     * give 3, 5, 3.
     */
    private LinkedList<Long> mFloorIdList;
    /**
     * Sum of the distances between the converted endpoints of every used segment.
     */
    private double mDistance;

    private SourceManagerOnline() {
        mLaneSource2DisplayMap = new HashMap<>();
        mConnectionSourceMap = new HashMap<>();
        mLatLngs = new ArrayList<>();
        mNaviDatas = new ArrayList<>();
        mFloorIdList = new LinkedList<>();
        mDistance = 0;
    }


    /**
     * Double-checked lazy creation; all collections stay empty until the first setSource.
     */
    public static SourceManagerOnline get() {
        if (sInstance == null) {
            synchronized (SourceManagerOnline.class) {
                if (sInstance == null) {
                    sInstance = new SourceManagerOnline();
                }
            }
        }
        return sInstance;
    }

    public void setSource(String result) {
        clear();
        // Clearing first means a failed parse can leave partial data from this response, but none
        // from the previous one.
        parse(result);
    }

    /**
     * 获取绘制楼层车道信息
     * @param floorId
     * @return
     */
    public FeatureCollection getLaneSource2Display(long floorId) {
        // Returns null for a floor on which the route has no used segment.
        return mLaneSource2DisplayMap.get(floorId);
    }

    /**
     * 获取绘制垂直连接信息
     * @param floorId
     * @return
     */
    public FeatureCollection getConnectionSource2Display(long floorId) {
        // Returns null when no connection segment lies on that floor.
        return mConnectionSourceMap.get(floorId);
    }

    /**
     * 获得路径规划坐标信息
     * @return
     */
    public List<LatLng> getLatLngs() {
        return mLatLngs;
    }

    public void clearPlanRouteShow() {
        clear();
    }

    /**
     * 获取路径规划信息
     * @return 总路程
     */
    public double getDistance() {
        return mDistance;
    }

    /**
     * 获取语音播报路径信息集合
     * @return
     */
    public List<NaviData> getNaviDatas() {
        return mNaviDatas;
    }

    public List<Long> getFloorIdList() {
        return mFloorIdList;
    }


    private void parse(String result) {
        try {
            // Collects the converted points of the current run on one floor; it is flushed into
            // the lane map as one line whenever the floor changes, and once more after the loop.
            List<Position> positions = new ArrayList<>();
            RouteBean routeBean = JSONObject.parseObject(result, RouteBean.class);
            List<FeaturesBean> featuresBeans = routeBean.getFeatures();
            // Starts as TYPE_LANE, so a connection segment at the very start is handled as one
            // entered from a lane.
            int preLaneType = TYPE_LANE;
            int index = -1;
            long floorId = -1;
            long preFloorId = -1;
            // Stays -1 until the first connection segment. Each new lane entry takes the current
            // value, which the backfill loops later overwrite.
            int altitude = -1;
            for (FeaturesBean featuresBean : featuresBeans) {
                List<List<Double>> coordinates = featuresBean.getGeometry().getCoordinates();
                // Features that are not a single two-point, two-dimensional segment are skipped
                // and leave no trace in any collection.
                if (coordinates.size() != 2 || coordinates.get(0).size() != 2 || coordinates.get(1).size() != 2) {
                } else {
                    floorId = featuresBean.getProperties().getPlanar_graph();
                    if (mFloorIdList.isEmpty()) {
                        mFloorIdList.add(floorId);
                    } else {
                        // getLast() is unboxed here, so this compares the id values.
                        if (mFloorIdList.getLast() != floorId) {
                            mFloorIdList.add(floorId);
                        }
                    }
                    LaneNaviData laneNaviData = new LaneNaviData();
                    laneNaviData.setFloorId(floorId);
                    // The guidance entry keeps the raw Mercator coordinates, not the converted
                    // ones.
                    laneNaviData.setFromX(coordinates.get(0).get(0));
                    laneNaviData.setFromY(coordinates.get(0).get(1));
                    laneNaviData.setToX(coordinates.get(1).get(0));
                    laneNaviData.setToY(coordinates.get(1).get(1));
                    laneNaviData.setAltitude(altitude);
                    // When the floor changes after an earlier floor, the points collected so far
                    // belong to preFloorId and are closed into one line before this segment starts
                    // a new run. Example: segments on floors 3, 3, 5 put a four-point line under
                    // 3, and the floor-5 segment begins a fresh list.
                    if (floorId != preFloorId && preFloorId != DEFAULT) {
                        index = DEFAULT;
                        index++;
                        Feature feature = convert(positions);
                        if (mLaneSource2DisplayMap.containsKey(preFloorId)) {
                            mLaneSource2DisplayMap.get(preFloorId).getFeatures().add(feature);
                        } else {
                            List<Feature> features = new ArrayList<>();
                            features.add(feature);
                            FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
                            mLaneSource2DisplayMap.put(preFloorId, featureCollection);
                        }

                        positions = new ArrayList<>();

                        double[] doublesfrom = CoordinateUtils.webMercator2lonLat(coordinates.get(0).get(0),
                                coordinates.get(0).get(1));
                        double[] doublesto = CoordinateUtils.webMercator2lonLat(coordinates.get(1).get(0),
                                coordinates.get(1).get(1));
                        Position positionfrom = Position.fromCoordinates(doublesfrom);
                        Position positionto = Position.fromCoordinates(doublesto);
                        positions.add(positionfrom);
                        positions.add(positionto);
                        LatLng latLngfrom = new LatLng(doublesfrom[1], doublesfrom[0]);
                        LatLng latLngto = new LatLng(doublesto[1], doublesto[0]);
                        // Distances are measured between the converted longitude and latitude
                        // values.
                        mDistance += CoordinateUtils.getDistance(latLngfrom, latLngto);
                        mLatLngs.add(latLngfrom);
                        mLatLngs.add(latLngto);
                    } else {
                        // Same floor, or the very first segment: the segment is appended to the
                        // current run.
                        double[] doublesfrom = CoordinateUtils.webMercator2lonLat(coordinates.get(0).get(0),
                                coordinates.get(0).get(1));
                        double[] doublesto = CoordinateUtils.webMercator2lonLat(coordinates.get(1).get(0),
                                coordinates.get(1).get(1));
                        Position positionfrom = Position.fromCoordinates(doublesfrom);
                        Position positionto = Position.fromCoordinates(doublesto);
                        positions.add(positionfrom);
                        positions.add(positionto);
                        LatLng latLngfrom = new LatLng(doublesfrom[1], doublesfrom[0]);
                        LatLng latLngto = new LatLng(doublesto[1], doublesto[0]);
                        mDistance += CoordinateUtils.getDistance(latLngfrom, latLngto);
                        mLatLngs.add(latLngfrom);
                        mLatLngs.add(latLngto);
                        index++;
                    }
                    preFloorId = floorId;

                    int laneType = TYPE_LANE;
                    if (!TextUtils.isEmpty(featuresBean.getProperties().getFloorAddress())) {
                        laneType = TYPE_CONNECTION;
                    }

                    if (laneType == TYPE_CONNECTION) {
                        // Altitude of this connection, written back onto the lane entries before
                        // it and given to lane entries created later.
                        altitude = featuresBean.getProperties().getAltitude();
                        ConnectionNaviData connectionNaviData = new ConnectionNaviData();
                        connectionNaviData.setCategoryId(featuresBean.getProperties().getCategory());
                        //获取图标
                        Feature feature = null;
                        // Entering a connection from a lane puts the icon at the segment's end
                        // point and adds the lane entry before a connection entry. It then writes
                        // the altitude back over every lane entry since the previous connection.
                        // Example: lanes L1 and L2, then connection segment C with altitude 2,
                        // give L1, L2, C-lane, conn, with all three lane entries set to 2.
                        if (preLaneType == TYPE_LANE) {
                            double[] doubles = CoordinateUtils.webMercator2lonLat(coordinates.get(1).get(0),
                                    coordinates.get(1).get(1));
                            feature = convert(doubles);
                            mNaviDatas.add(laneNaviData);
                            if (!mNaviDatas.isEmpty() && !(mNaviDatas.get(mNaviDatas.size() - 1) instanceof ConnectionNaviData)) {
                                mNaviDatas.add(connectionNaviData);
                                if (!mNaviDatas.isEmpty()) {
                                    // Starts at size - 2 to skip the connection entry just added.
                                    for (int i = mNaviDatas.size() - 2; i >= 0; i--) {
                                        NaviData naviData = mNaviDatas.get(i);
                                        if (naviData instanceof ConnectionNaviData) {
                                            break;
                                        }
                                        ((LaneNaviData) naviData).setAltitude(altitude);
                                    }
                                }
                            }
                        } else if (preLaneType == TYPE_CONNECTION) {
                            // A connection after a connection puts the icon at the segment's start
                            // point. A connection entry is added only when the list does not
                            // already end with one, and the lane entry goes after it. Example:
                            // lane L, then connections C1, C2 and C3, give L, C1-lane, conn,
                            // C2-lane, conn, C3-lane.
                            double[] doubles = CoordinateUtils.webMercator2lonLat(coordinates.get(0).get(0),
                                    coordinates.get(0).get(1));
                            feature = convert(doubles);
                            if (!mNaviDatas.isEmpty() && !(mNaviDatas.get(mNaviDatas.size() - 1) instanceof ConnectionNaviData)) {
                                mNaviDatas.add(connectionNaviData);
                                if (!mNaviDatas.isEmpty()) {
                                    for (int i = mNaviDatas.size() - 2; i >= 0; i--) {
                                        NaviData naviData = mNaviDatas.get(i);
                                        if (naviData instanceof ConnectionNaviData) {
                                            break;
                                        }
                                        ((LaneNaviData) naviData).setAltitude(altitude);
                                    }
                                }
                            }
                            mNaviDatas.add(laneNaviData);
                        }
                        if (feature != null) {
                            // Icons are grouped under the connection segment's own floor id, not
                            // the previous one.
                            if (mConnectionSourceMap.containsKey(floorId)) {
                                mConnectionSourceMap.get(floorId).getFeatures().add(feature);
                            } else {
                                List<Feature> features = new ArrayList<>();
                                features.add(feature);
                                FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
                                mConnectionSourceMap.put(floorId, featureCollection);
                            }
                        }
                    } else {
                        mNaviDatas.add(laneNaviData);
                    }
                    // Only used segments update this, so skipped features do not change how the
                    // next connection is handled.
                    preLaneType = laneType;
                }
            }
            // Closes the last run under the final segment's floor id; with no used segments
            // nothing is added.
            if (!positions.isEmpty()) {
                Feature feature = convert(positions);
                if (mLaneSource2DisplayMap.containsKey(floorId)) {
                    mLaneSource2DisplayMap.get(floorId).getFeatures().add(feature);
                } else {
                    List<Feature> features = new ArrayList<>();
                    features.add(feature);
                    FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
                    mLaneSource2DisplayMap.put(floorId, featureCollection);
                }
                //当已经遇到连接节点时，altitude已经有值，在之前的路径规划的节点设置对应的altitude
                if (!mNaviDatas.isEmpty()) {
                    // If no connection was met, altitude is still -1 and every lane entry is set
                    // to -1. The return only ends parse, as nothing follows this loop.
                    for (int i = mNaviDatas.size() - 1; i >= 0; i--) {
                        NaviData naviData = mNaviDatas.get(i);
                        if (naviData instanceof ConnectionNaviData) {
                            return;
                        }
                        ((LaneNaviData) naviData).setAltitude(altitude);
                    }
                }

            }
        } catch (Exception e) {
            // The collections keep whatever was added before the failure; for example, a null
            // features list throws before anything is added, so all stay empty.
            e.printStackTrace();
        }
    }

    /**
     * Lists and maps are cleared in place rather than replaced, so references handed out by the
     * getters are emptied too.
     */
    private void clear() {
        mConnectionSourceMap.clear();
        mLaneSource2DisplayMap.clear();
        mLatLngs.clear();
        mNaviDatas.clear();
        mFloorIdList.clear();
        mDistance = 0;
    }

    /**
     * 将点或线集合转化为Feature
     * @param positions
     * @return
     */
    private Feature convert(List<Position> positions) {
        // Builds a line through the run's points in the order they were collected.
        LineString lineString = LineString.fromCoordinates(positions);
        Feature feature = Feature.fromGeometry(lineString);
        return feature;
    }

    private Feature convert(double[] doubles) {
        // The array holds longitude first, as parse also assumes when it builds LatLng from
        // elements 1 and 0.
        Position position = Position.fromCoordinates(doubles);
        Point point = Point.fromCoordinates(position);
        Feature feature = Feature.fromGeometry(point);
        return feature;
    }

}
