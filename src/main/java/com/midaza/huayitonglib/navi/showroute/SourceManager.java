/*
 * Splits one route-planning result into per-floor caches and keeps them as a single shared
 * instance. Each call of setSource first wipes every cache, then walks the sources in order. Lane
 * sources feed the display collections, one collection and one path list per visit for simulated
 * navigation, the floor order and the point lists. Connection sources put their first feature on
 * the departure floor and their second on the arrival floor. Two per-floor cursors hand out a
 * floor's visits in turn until resetNaviSourceIndex or the next setSource.
 */
package com.midaza.huayitonglib.navi.showroute;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.route.bean.BaseSource;
import com.midaza.huayitonglib.navi.route.bean.ConnectionSource;
import com.midaza.huayitonglib.navi.route.bean.LaneSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 路径Source管理类
 */

public class SourceManager {
    public static final String TAG =SourceManager.class.getSimpleName();
    public static final long INVALID_FLOORID = -1;  // 无效楼层id
    private Map<Long , FeatureCollection> mLaneDisplayMap = new HashMap<>(); // 用于显示的楼层路径FeatureCollection
    private Map<Long , FeatureCollection> mConnectionDisplayMap = new HashMap<>();// 垂直联路径
    /**
     * One entry per visit, in source order, so a floor the route passes twice holds two
     * collections.
     */
    private Map<Long , List<FeatureCollection>> mNaviMap = new HashMap<>(); // 用于模拟导航的楼层路径FeatureCollection
    private Map<Long, List<List<AStarPath>>> mAStarPathMap = new HashMap<>(); // 将AstarPath单独存出来，用于导航

    private LinkedList<Long> mLaneFloorIdList = new LinkedList<>(); // 记录每个有路径规划的楼层id
    /**
     * Stores the index last handed out, whereas mNaviFeatureIndexMap stores the next one to hand
     * out.
     */
    private Map<Long , Integer> mNaviSourceIndexMap = new HashMap<>(); // 保存每个楼层路径规划的下标，用于模拟导航
    // Per-floor cursor into mNaviMap: the next visit's collection to hand out.
    private Map<Long , Integer> mNaviFeatureIndexMap = new HashMap<>();
    private List<AStarPath> mOriginalRoutes = new ArrayList<>();

    private HashMap<Long , List<LatLng>> mLaneLatLngsMap = new HashMap<>();
    /**
     * Every lane point across all floors, in source order.
     */
    private List<LatLng> mAllLatLngs = new ArrayList<>();
    private double mTotalDistance;

    public static SourceManager sInstance;

    private SourceManager() {

    }

    public static SourceManager get() {
        if (sInstance == null) {
            synchronized (SourceManager.class) {

                if (sInstance == null) {
                    sInstance = new SourceManager();
                }

            }
        }
        return sInstance;
    }

    /**
     * 设置路径计算结果
     * @param sources
     */
    public void setSource(List<BaseSource> sources) {
        // Without this wipe, floors from the previous result would merge with the new one.
        clear();

        // The distance is read from the static LaneSource.totalDistance as it stands at this call,
        // not summed from the sources.
        mTotalDistance = LaneSource.totalDistance;
        // sources must not be null; a source that is neither a LaneSource nor a ConnectionSource
        // is ignored.
        for (BaseSource source :sources) {
            if (source instanceof LaneSource) {
                long floorId = ((LaneSource) source).getFloorId();
                // 处理用于显示的Lane路径
                if ( mLaneDisplayMap.containsKey(floorId)) {
                    FeatureCollection preFeatureCollection = mLaneDisplayMap.get(floorId);

                    // A copy: the first visit's own list is also its entry in mNaviMap.
                    List<Feature> preFeatures = new ArrayList<>(preFeatureCollection.getFeatures());
                    preFeatures.addAll(source.featureCollection.getFeatures());
                    FeatureCollection featureCollection = FeatureCollection.fromFeatures(preFeatures);
                    mLaneDisplayMap.put(floorId,featureCollection);
                } else {
                    mLaneDisplayMap.put(floorId, source.featureCollection);
                }
                // 处理用于模拟导航的Lane路径
                if (mNaviMap.containsKey(floorId)) {
                    List<FeatureCollection> featureCollections = mNaviMap.get(floorId);
                    featureCollections.add(source.featureCollection);
                } else {
                    List<FeatureCollection> featureCollections = new ArrayList<>();
                    featureCollections.add(source.featureCollection);
                    mNaviMap.put(floorId, featureCollections);
                }

                // 处理用于导航的Route路径
                if ( mAStarPathMap.containsKey(floorId)) {
                    List<List<AStarPath>> pathss = mAStarPathMap.get(floorId);
                    pathss.add(((LaneSource) source).getRoutes());
                } else {
                    List<AStarPath> routes = ((LaneSource) source).getRoutes();
                    List<List<AStarPath>> pathss = new ArrayList<>();
                    pathss.add(routes);
                    mAStarPathMap.put(floorId,pathss);
                }
                // 保存有路径的楼层
                if (mLaneFloorIdList.isEmpty()) {
                    mLaneFloorIdList.add(floorId);
                } else {
                    // getLast returns a Long, which is unboxed here, so the comparison is by
                    // value.
                    if (mLaneFloorIdList.getLast() != floorId) {
                        mLaneFloorIdList.add(floorId);
                    }
                }

                // The floor's list gains this lane's points, and mAllLatLngs gains them in source
                // order.
                if (mLaneLatLngsMap.containsKey(floorId)) {
                    List<LatLng> latLngs = mLaneLatLngsMap.get(floorId);
                    latLngs.addAll(((LaneSource) source).getLatLngs());
                    mAllLatLngs.addAll(((LaneSource) source).getLatLngs());
                    mLaneLatLngsMap.put(floorId, latLngs);
                } else {
                    mAllLatLngs.addAll(((LaneSource) source).getLatLngs());
                    mLaneLatLngsMap.put(floorId, ((LaneSource) source).getLatLngs());
                }

            } else if (source instanceof ConnectionSource){
                ConnectionSource connectionSource = ((ConnectionSource) source);
                long fromFloorId = connectionSource.getFromFloorId();
                long toFloorId = connectionSource.getToFloorId();
                // 处理出发楼层的垂直联
                if (mConnectionDisplayMap.containsKey(fromFloorId)) {
                    FeatureCollection preFeatureCollection = mConnectionDisplayMap.get(fromFloorId);
                    List<Feature> preFeatures = preFeatureCollection.getFeatures();
                    List<Feature> features = connectionSource.featureCollection.getFeatures();

                    // A connection with no features adds nothing to the departure floor.
                    if (!features.isEmpty()) {
                        Feature feature = features.get(0);
                        preFeatures.add(feature);
                        FeatureCollection featureCollection = FeatureCollection.fromFeatures(preFeatures);
                        mConnectionDisplayMap.put(fromFloorId, featureCollection);
                    }

                } else {
                    List<Feature> preFeatures = connectionSource.featureCollection.getFeatures();

                    if (!preFeatures.isEmpty()) {
                        Feature feature = preFeatures.get(0);
                        List<Feature> features = new ArrayList<>();
                        features.add(feature);
                        FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
                        mConnectionDisplayMap.put(fromFloorId, featureCollection);
                    }

                }
                // 处理目标楼层的垂直联
                if (mConnectionDisplayMap.containsKey(toFloorId)) {
                    FeatureCollection preFeatureCollection = mConnectionDisplayMap.get(toFloorId);
                    List<Feature> preFeatures = preFeatureCollection.getFeatures();
                    List<Feature> features = connectionSource.featureCollection.getFeatures();

                    // A connection with a single feature marks only the departure floor.
                    if (features.size()>1) {
                        Feature feature = features.get(1);
                        preFeatures.add(feature);
                        FeatureCollection featureCollection = FeatureCollection.fromFeatures(preFeatures);
                        mConnectionDisplayMap.put(toFloorId, featureCollection);
                    }

                } else {
                    List<Feature> preFeatures = connectionSource.featureCollection.getFeatures();

                    if (preFeatures.size() > 1) {
                        Feature feature = preFeatures.get(1);
                        List<Feature> features = new ArrayList<>();
                        features.add(feature);
                        FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
                        mConnectionDisplayMap.put(toFloorId, featureCollection);
                    }

                }
            }
        }

    }

    /**
     * 获取指定楼层用于显示的路径FeatureCollection
     * @param floorId
     * @return
     */
    public FeatureCollection getLaneSource2Display(long floorId) {
        // Null for a floor with no lane, and for every floor after clearPlanRouteShow.
        return mLaneDisplayMap.get(floorId);
    }

    /**
     * 获取指定楼层用于显示的垂直联
     * @param floorId
     * @return
     */
    public FeatureCollection getConnectionSource2Display(long floorId) {
        return mConnectionDisplayMap.get(floorId);
    }
    /**
     * 获取指定楼层用于模拟导航Lane Source信息
     * @param floorId
     * @return
     */
    public FeatureCollection getFeatureCollection2SimulateNavi(long floorId) {
        // Example: with two visits on floor 1, the calls return visit 0, then visit 1, then null
        // until a reset. An unknown floor gives null.
        FeatureCollection featureCollection = null;
        if (mNaviMap.containsKey(floorId)) {
            List<FeatureCollection> featureCollections = mNaviMap.get(floorId);
            // Handed out in turn and kept, so resetNaviSourceIndex starts them over.
            int index = mNaviFeatureIndexMap.containsKey(floorId) ? mNaviFeatureIndexMap.get(floorId) : 0;
            if (index < featureCollections.size()) {
                featureCollection = featureCollections.get(index);
                mNaviFeatureIndexMap.put(floorId, index + 1);
            }
        }

        return featureCollection;
    }

    /**
     * 获取指定楼层用于导航的Route List
     *
     * @param floorId
     * @return
     */
    public List<AStarPath> getAStarPath2SimulateNavi(long floorId) {
        // Example: with two path lists on a floor, the calls return list 0, then list 1, then
        // null. Once past the end the index is not advanced, so later calls keep returning null
        // until a reset.
        List<AStarPath> routes = null;
        if ( mAStarPathMap.containsKey(floorId)){
            List<List<AStarPath>> pathss = mAStarPathMap.get(floorId);
            if(!pathss.isEmpty()) {
                if (!mNaviSourceIndexMap.containsKey(floorId) ){
                    routes  = pathss.get(0);
                    mNaviSourceIndexMap.put(floorId, 0);
                } else {
                    int index = mNaviSourceIndexMap.get(floorId);
                    if (++index < pathss.size()) {
                        routes = pathss.get(index);
                        mNaviSourceIndexMap.put(floorId,index);
                    }
                }
            }
        }
        return routes;
    }

    /**
     * 获取路径涉及的楼层id
     * @return
     */
    public LinkedList<Long> getFloorIdList() {
        // Returns the field itself, so the caller sees later changes and can alter the list.
        return mLaneFloorIdList;
    }

    /**
     * 获取起点楼层id
     * @return 若无路径则返回无效楼层
     */
    public long getFromFloorId() {
        // Returns the floor of the first lane in source order.
        return  mLaneFloorIdList.isEmpty() ? INVALID_FLOORID : mLaneFloorIdList.getFirst();
    }

    /**
     * 获取终点楼层id
     * @return 若无路径则返回无效楼层
     */
    public long getToFloorId() {
       return mLaneFloorIdList.isEmpty() ? INVALID_FLOORID :mLaneFloorIdList.getLast();
    }

    /**
     * 获取所有的LatLngs
     * @return
     */
    public  List<LatLng> getAllLatLngs() {

        // The live list, which the next setSource empties and refills.
        return mAllLatLngs;
    }
    /**
     * 获取某楼层对于的LatLngs
     * @param floorId
     * @return
     */
    private List<LatLng> getLatLngs(long floorId) {
        return mLaneLatLngsMap.get(floorId);
    }

    /**
     * 获取路径总距离
     * @return
     */
    public double getTotalDistance() {
        return mTotalDistance;
    }

    /**
     * 重置模拟导航路径Source下标
     */
    public void resetNaviSourceIndex() {
        // Only the two cursors are reset; the cached data stays, so a simulated navigation can
        // replay from the first visit.
        mNaviSourceIndexMap.clear();
        mNaviFeatureIndexMap.clear();
    }
    /**
     * 清除缓存内容
     */
    private void clear() {
        // Resets every field; mTotalDistance is reset to zero here and then set again by
        // setSource.
        mLaneDisplayMap.clear();
        mConnectionDisplayMap.clear();
        mNaviMap.clear();
        mLaneFloorIdList.clear();
        mAStarPathMap.clear();
        mNaviSourceIndexMap.clear();
        mNaviFeatureIndexMap.clear();
        mOriginalRoutes.clear();
        mLaneLatLngsMap.clear();
        mAllLatLngs.clear();
        mTotalDistance = 0;
    }

    /**
     * 路径展示
     * 清除缓存内容
     */
    public void clearPlanRouteShow() {
        // Only display data is dropped; the navigation lists, floor list, points and distance
        // survive.
        mLaneDisplayMap.clear();
        mConnectionDisplayMap.clear();
    }

    /**
     * 保存原始路径
     *
     * @param routes
     */
    public void setOriginalRoutes(List<AStarPath> routes) {
        mOriginalRoutes.clear();
        // Keeps the given list itself, not a copy, so getOriginalRoutes returns the same list
        // object.
        mOriginalRoutes = routes;
    }

    public List<AStarPath> getOriginalRoutes() {
        return mOriginalRoutes;
    }
}
