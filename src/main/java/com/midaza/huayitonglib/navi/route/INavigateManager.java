/*
 * The contract for offline route calculation: register a listener, then call navigation with the
 * start and end positions, their planar graph ids and optional POIs. The result arrives through
 * the listener with a state and, on success, both the route assembled into T items and the raw
 * A-star segments.
 */
package com.midaza.huayitonglib.navi.route;

import com.mapbox.services.commons.geojson.Feature;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;

import java.util.List;

/**
 * 离线路径计算
 */
public interface INavigateManager<T> {

    /**
     * 计算结果
     */
    enum NavigateState {
        OK,
        // 起点不在路网上（该楼层没有路线或离路线太远）
        START_OFF_NETWORK,
        // 终点不在路网上
        END_OFF_NETWORK,
        // 起终点之间没有路线
        NO_ROUTE
    }

    interface Listener<T> {
        /**
         * @param state  结果状态，只有 OK 时 source 和 routes 有值
         * @param source 按楼层组装好的路线
         * @param routes 按行进顺序的 A星路段（路线和垂直联）
         */
        void onNavigateComplete(NavigateState state, List<T> source, List<AStarPath> routes);
    }

    void setNavigateListener(Listener<T> listener);

    /**
     * 路径计算，坐标为 Web Mercator（米）
     *
     * @param fromFeature 起点 POI，可为 null
     * @param toFeature   终点 POI，可为 null
     */
    void navigation(double fromX, double fromY, Long fromPlanarGraph, Feature fromFeature,
                    Feature toFeature, double toX, double toY, Long toPlanarGraph);
}
