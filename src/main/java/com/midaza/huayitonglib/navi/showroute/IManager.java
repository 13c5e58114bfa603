/*
 * Contract for one entry point that combines route planning, route display and simulated
 * navigation. T is the map engine, K the source shown by showNaviRoute, and G the feature type for
 * start and end points. planRoute returns nothing, so results come back through registered
 * PlanRouteListener instances as a Route or an error code. The simulate-navigation methods match
 * those of ISimulateNavi, and stopAll ends everything in one call.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.Context;

public interface IManager<T,K,G> {
    /**
     * 初始化导航和模拟导航
     */
    void init(Context context, T mapEngine, String routeDataPath, int resId, String aboveId);

    /**
     * 注册规划路径监听
     */
    void registerPlanRouteListener(PlanRouteListener listener);

    /**
     * 取消注册
     */
    void unregisterPlanRouteListener(PlanRouteListener listener);

    /**
     * 路径规划
     */
    void planRoute(double fromlong, double fromlat, Object fromPlanargraph,
                   double tolong,double tolat,Object toPlanargraph);

    /**
     * Overload that also passes start and end features of type G along with the coordinates and
     * planar graph objects.
     */
    void planRoute(double fromlong, double fromlat, Object fromPlanargraph,
                   G fromFeature,double tolong, double tolat,Object toPlanargraph,
                   G toFeature);

    /**
     *  展示路径
     */
    void showNaviRoute(final K source);
    /**
     * Shows the route for one floor, given by numeric id.
     */
    void showNaviRoute(long currentFloorId);

    /**
     * Same as above, with the floor id given as a string.
     */
    void showNaviRoute(String currentFloorId);

    /**
     * 清除路径
     */
    void clearRoute();
    void clearRouteRecord();

    /**
     * 开启模拟导航
     */
    void startSimulateNavi();

    SimulateNaviState getSimulateNaviState();

    boolean isSimulateNaviIdle();

    void scroll();

    void scroll(int delayTime);

    void drawRule();
    /**
     * 暂停模拟导航
     */
    void pasueSimulateNavi();
    /**
     * 恢复模拟导航
     */
    void resumeSimulateNavi();
    /**
     * 结束模拟导航
     */
    void stopSimulateNavi();

    /**
     * 注册模拟导航监听器
     */
    void registerSimulateNaviListener(SimulateNaviListener listener);

    void unregisterSimulateNaviListener(SimulateNaviListener listener);

    void stopAll();
}
