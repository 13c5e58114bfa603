/*
 * Lazily created singleton that implements IManager by handing every call to one of two delegates.
 * Route planning and display go to PlanRouteMix, and simulated navigation goes to
 * SimulateNaviMix4String. Both delegates come from their own get() inside init, so init must run
 * before any other method: the fields stay null until then, and every method dereferences one of
 * them. stopAll clears the route record and the drawn route, then stops simulated navigation.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.midaza.huayitonglib.navi.onlineroute.PlanRouteMix;
import com.midaza.huayitonglib.navi.onlineroute.SimulateNaviMix4String;

/**
 * 用于管理规划路径时需要的操作
 */
public class Manager implements IManager<MapboxMap, FeatureCollection, Feature> {
    public static final String TAG = Manager.class.getSimpleName();
    private PlanRouteMix mRouteManager;
    private SimulateNaviMix4String mSimulateNavi;

    private static Manager sInstance;

    /**
     * Private so that get() is the only way to obtain an instance.
     */
    private Manager() {
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static Manager get() {
        if (sInstance == null) {
            synchronized (Manager.class) {
                if (sInstance == null) {
                    sInstance = new Manager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context, MapboxMap mapEngine, String routeDataPath, int resId, String aboveId) {
        // Both delegates get the same context, map and resId; only the route planner also receives
        // routeDataPath and aboveId.
        mRouteManager = PlanRouteMix.get();
        mRouteManager.init(context, mapEngine, routeDataPath, resId, aboveId);
        mSimulateNavi = SimulateNaviMix4String.get();
        mSimulateNavi.init(context, mapEngine, resId);
    }

    @Override
    public void registerPlanRouteListener(PlanRouteListener listener) {
        mRouteManager.registerPlanRouteListener(listener);
    }

    @Override
    public void unregisterPlanRouteListener(PlanRouteListener listener) {
        mRouteManager.unregisterPlanRouteListener(listener);
    }

    @Override
    public void planRoute(double fromlong, double fromlat, Object fromPlanargraph, double tolong, double tolat, Object toPlanargraph) {
        mRouteManager.planRoute(fromlong, fromlat, fromPlanargraph, tolong, tolat, toPlanargraph);
    }

    @Override
    public void planRoute(double fromlong, double fromlat, Object fromPlanargraph, Feature fromFeature, double tolong, double tolat, Object toPlanargraph, Feature toFeature) {
        mRouteManager.planRoute(fromlong, fromlat, fromPlanargraph, fromFeature, tolong, tolat, toPlanargraph, toFeature);
    }

    @Override
    public void showNaviRoute(FeatureCollection source) {
        mRouteManager.showNaviRoute(source);
    }

    @Override
    public void showNaviRoute(long currentFloorId) {
        mRouteManager.showNaviRoute(currentFloorId);
    }

    @Override
    public void showNaviRoute(String currentFloorId) {
        mRouteManager.showNaviRoute(currentFloorId);
    }

    @Override
    public void clearRoute() {
        mRouteManager.clearRoute();
    }

    @Override
    public void clearRouteRecord() {
        mRouteManager.clearRouteRecord();
    }

    @Override
    public void startSimulateNavi() {
        mSimulateNavi.startSimulateNavi();
    }

    @Override
    public SimulateNaviState getSimulateNaviState() {
        return mSimulateNavi.getState();
    }

    @Override
    public boolean isSimulateNaviIdle() {
        return mSimulateNavi.isIdle();
    }

    @Override
    public void scroll() {
        mSimulateNavi.scroll();
    }

    @Override
    public void scroll(int delayTime) {
        mSimulateNavi.scroll(delayTime);
    }

    @Override
    public void drawRule() {
        mSimulateNavi.drawRule();
    }

    @Override
    public void pasueSimulateNavi() {
        mSimulateNavi.pasueSimulateNavi();
    }

    @Override
    public void resumeSimulateNavi() {
        mSimulateNavi.resumeSimulateNavi();
    }

    @Override
    public void stopSimulateNavi() {
        mSimulateNavi.stopSimulateNavi();
    }

    @Override
    public void registerSimulateNaviListener(SimulateNaviListener listener) {
        mSimulateNavi.registerSimulateNaviListener(listener);
    }

    @Override
    public void unregisterSimulateNaviListener(SimulateNaviListener listener) {
        mSimulateNavi.unregisterSimulateNaviListener(listener);
    }

    @Override
    public void stopAll() {
        // The planning record is cleared first, then the drawn route layer, and simulated
        // navigation is stopped last.
        mRouteManager.clearRouteRecord();
        mRouteManager.clearRoute();
        mSimulateNavi.stopSimulateNavi();
    }
}
