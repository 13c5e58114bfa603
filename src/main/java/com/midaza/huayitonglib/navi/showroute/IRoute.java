/*
 * Contract for route planning and display without simulated navigation. It is initialised with a
 * map engine of type T, then plans by coordinates and planar graph, with optional features of type
 * G. It shows a source of type K or one floor, and clears either the drawn layer or the planning
 * record.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.Context;

public interface IRoute<T, K, G> {
    /**
     * 初始化
     */
    void init(Context context, T mapEngine, String routeDataPath, int resId, String aboveId);

    /**
     * 注册路径规划监听器
     */
    void registerPlanRouteListener(PlanRouteListener listener1);

    void unregisterPlanRouteListener(PlanRouteListener listener);

    /**
     * 路径规划
     */
    void planRoute(double fromlong, double fromlat, Object fromPlanargraph,
                   double tolong, double tolat, Object toPlanargraph);

    void planRoute(double fromlong, double fromlat, Object fromPlanargraph,
                   G fromFeature, double tolong, double tolat, Object toPlanargraph,
                   G toFeature);

    void showNaviRoute(final K source);

    void showNaviRoute(long currentFloorId);

    /**
     * 清除显示的路线图层
     */
    void clearRoute();

    /**
     * 清除路线规划记录
     */
    void clearRouteRecord();
}
