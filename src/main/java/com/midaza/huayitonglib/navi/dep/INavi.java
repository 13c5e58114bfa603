/*
 * Contract for navigation: initialize with a context, a Mapbox map and a scene type, then start or
 * stop simulated navigation along a route.
 */
package com.midaza.huayitonglib.navi.dep;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviListener;

public interface INavi {
    void init(Context context, MapboxMap mapboxMap, int sceneType);
    void startSimulateNavi(RouteBean route);
    void stopSimulateNavi();

    void setSimulateStateListener(SimulateNaviListener simulateNaviListener);
}
