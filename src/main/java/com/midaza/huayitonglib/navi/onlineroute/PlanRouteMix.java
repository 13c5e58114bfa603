/*
 * Plans a route between two points either by sending a request to a routing service or by running
 * a local search over a road network. It then hands the result to registered listeners and draws
 * routes on a Mapbox map on request. Which path runs depends on the mode read in init and on the
 * runtime type of the two floor ids passed to planRoute. Results arrive through two callback
 * fields. The network one reads from the online source manager, the local one fills the local
 * source manager, and both build a Route from the stored points and distance. init must run before
 * any other method, since it creates the managers, request object, listener list and drawer that
 * the other methods use.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.models.Position;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.map.MapBoxImp;
import com.midaza.huayitonglib.navi.onlineroute.draw.Draw;
import com.midaza.huayitonglib.navi.onlineroute.net.NoHttpRequest;
import com.midaza.huayitonglib.navi.onlineroute.net.OnResultListener;
import com.midaza.huayitonglib.navi.route.INavigateManager;
import com.midaza.huayitonglib.navi.route.MapBoxNavigateManager;
import com.midaza.huayitonglib.navi.route.bean.BaseSource;
import com.midaza.huayitonglib.navi.showroute.BitmapUtils;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;
import com.midaza.huayitonglib.navi.showroute.ErrorCode;
import com.midaza.huayitonglib.navi.showroute.IRoute;
import com.midaza.huayitonglib.navi.showroute.Route;
import com.midaza.huayitonglib.navi.showroute.SourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线和离线混合路径规划
 */

public class PlanRouteMix implements IRoute<MapboxMap, FeatureCollection, Feature> {

    public static final String LAYERID_ROUTE = "layerid-route";

    private static final String IMAGENAME_CONNECTION = "imagename-connection";
    private static final String LAYERID_CONNECTION = "layerid-connection";
    public static final String TAG = PlanRouteMix.class.getSimpleName();
    private static final String SOURCEID_ROUTE = "sourceid-route";
    private static final String SOURCEID_CONNECTION = "sourceid-connection";

    private static final String IMAGENAME_ROUTE_PATTERN = "line-pattern";

    /**
     * Set by init; mapEngine and mMapboxMap end up holding the same MapboxMap instance.
     */
    Context mContext;
    MapboxMap mapEngine;

    /**
     * Single shared instance, created lazily by get().
     */
    private static PlanRouteMix sInstance;
    private MapboxMap mMapboxMap;

    private List<com.midaza.huayitonglib.navi.showroute.PlanRouteListener> mPlanRouteListeners;
    //路径规划模式 1000为在线模式，1001为离线模式
    private int mMode = NavigateConfig.MODE_CALC_LOCAL;
    private MapBoxImp mMap;

    private MapBoxNavigateManager mMapboxNavigateManager;
    private NoHttpRequest mRequest;
    private SourceManager mSourceManagerLocal;
    private SourceManagerOnline4String mSourceManagerOnline;

    /**
     * Callback for the network request. A response string is only reported as a route when the
     * online source manager accepts it; if setSource returns false, listeners get
     * CODE_ERROR_PARSE. A failed request passes its state value straight through as the error
     * code.
     */
    private OnResultListener mOnResultListener = new OnResultListener() {
        @Override
        public void onSuccess(String source) {
            boolean res = mSourceManagerOnline.setSource(source);
            if (res) {
                Route route = handleRouteNet();
                notifyPlanRouteSuccess(route);
            } else {
                notifyPlanRouteError(ErrorCode.CODE_ERROR_PARSE);
            }
        }

        @Override
        public void onFailed(int state) {
            notifyPlanRouteError(state);
        }
    };
    private Draw mDraw;

    private PlanRouteMix() {

    }

    /**
     * Callback for the local road-network search. On an OK state the sources and the original A*
     * paths are stored in the local source manager first, because the Route is built from that
     * manager; any other state is reported to listeners as CODE_ERROR_PARSE.
     */
    private INavigateManager.Listener<BaseSource> mCalcListener = new INavigateManager.Listener<BaseSource>() {
        @Override
        public void onNavigateComplete(INavigateManager.NavigateState state,
                                       List<BaseSource> source,
                                       List<AStarPath> routes) {
            if (state == INavigateManager.NavigateState.OK) {
                mSourceManagerLocal.setSource(source);
                mSourceManagerLocal.setOriginalRoutes(routes);
                Route route = handleRouteLocal();
                notifyPlanRouteSuccess(route);
            } else {
                notifyPlanRouteError(ErrorCode.CODE_ERROR_PARSE);
            }
        }

    };

    /**
     * Reads data already parsed into the online source manager, so it only reflects this request
     * after setSource returned true.
     */
    private Route handleRouteNet() {
        Route route = new Route();
        route.setLatlngs(mSourceManagerOnline.getLatLngs());
        route.setDistance(mSourceManagerOnline.getDistance());
        return route;
    }


    /**
     * Reads the points and total distance that the local search callback has just stored in the
     * local manager.
     */
    private Route handleRouteLocal() {
        Route route = new Route();
        route.setLatlngs(mSourceManagerLocal.getAllLatLngs());
        route.setDistance(mSourceManagerLocal.getTotalDistance());
        return route;
    }

    /**
     * 获取单例对象，注意初始化
     * @return
     */
    public static PlanRouteMix get() {
        // Double-checked lazy creation under the class lock; the new instance has no managers,
        // listeners or map until init is called.
        if (sInstance == null) {
            synchronized (PlanRouteMix.class) {
                if (sInstance == null) {
                    sInstance = new PlanRouteMix();
                }
            }
        }
        return sInstance;
    }

    /**
     * 路径规划初始化方法
     * @param context   上下文
     * @param mapEngine     MapboxMap对象
     */
    @Override
    public void init(Context context, MapboxMap mapEngine, String routeDataPath,
                     int resId, String aboveId) {
        // The mode is copied once here, so later changes to NavigateConfig.mode have no effect
        // until init runs again.
        mMode = NavigateConfig.mode;
        mSourceManagerLocal = SourceManager.get();
        mSourceManagerOnline = SourceManagerOnline4String.get();
        // The caller's road network; roadNet.json when none is given.
        mMapboxNavigateManager = new MapBoxNavigateManager(context, routeDataPath != null ? routeDataPath : "roadNet.json");
        // Local search results come back through mCalcListener.
        mMapboxNavigateManager.setNavigateListener(mCalcListener);
        this.mapEngine = mapEngine;
        mMap = MapBoxImp.get();
        mMap.setMapEngine(mapEngine);
        // Created before either callback is wired up, since both callbacks iterate this list when
        // they notify.
        mPlanRouteListeners = new ArrayList<>();
        mRequest = new NoHttpRequest();
        mRequest.init(context);
        mRequest.setListener(mOnResultListener);

        mDraw = Draw.get();
        mDraw.init(mapEngine);

        mContext = context;
        // Needs mMap, which is set a few lines above.
        addImageSource(context);
        mMapboxMap = mapEngine;
    }

    /**
     * Decodes two mipmap resources, passing 100 by 100 and 30 by 30 as the size arguments. It
     * registers them on the map under the connection image name and the route line-pattern name.
     */
    private void addImageSource(Context context) {
        mMap.addImageSource(IMAGENAME_CONNECTION,
                BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),
                        R.mipmap.ic_map_marker_zhiti, 100, 100));
        mMap.addImageSource(IMAGENAME_ROUTE_PATTERN,
                BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),
                        R.mipmap.jiantou3, 30, 30));
    }

    @Override
    public void registerPlanRouteListener(com.midaza.huayitonglib.navi.showroute.PlanRouteListener listener) {
        // Duplicates are ignored, so a listener registered twice is still called once per result.
        if (!mPlanRouteListeners.contains(listener)) {
            mPlanRouteListeners.add(listener);
        }
    }

    @Override
    public void unregisterPlanRouteListener(com.midaza.huayitonglib.navi.showroute.PlanRouteListener listener) {
        // Removing a listener that was never added does nothing.
        if (mPlanRouteListeners.contains(listener)) {
            mPlanRouteListeners.remove(listener);
        }
    }

    /**
     * 路径规划方法
     * @param fromlong  起点经度
     * @param fromlat   起点纬度
     * @param fromPlanargraph   起点所在楼层id（Long型或String型）
     * @param tolong    终点经度
     * @param tolat     终点纬度
     * @param toPlanargraph     终点所在楼层id（Long型或String型）
     */
    @Override
    public void planRoute(double fromlong, double fromlat, Object fromPlanargraph,
                          double tolong, double tolat, Object toPlanargraph) {
        // Delegates with no connection features; those are only passed on by the local search.
        planRoute(fromlong, fromlat, fromPlanargraph, null, tolong, tolat, toPlanargraph, null);
    }

    /**
     * 路径规划方法
     * @param fromlong  起点经度
     * @param fromlat   起点纬度
     * @param fromPlanargraph   起点所在楼层id（Long型或String型）
     * @param fromFeature   起点连接点(离线时)
     * @param tolong    终点经度
     * @param tolat     终点纬度
     * @param toPlanargraph     终点所在楼层id（Long型或String型）
     * @param toFeature     终点连接点(离线时)
     */
    @Override
    public void planRoute(double fromlong, double fromlat, Object fromPlanargraph, Feature fromFeature,
                          double tolong, double tolat, Object toPlanargraph, Feature toFeature) {
        // Dispatch needs both floor ids to have the same type: two Strings only work in network
        // mode, while two Longs work in either mode. Any other combination, such as a String with
        // a Long, or String ids in local mode, sends nothing and no listener is called. Example:
        // fromPlanargraph 3L and toPlanargraph 5L in local mode go to the navigate manager.
        if (fromPlanargraph instanceof String && toPlanargraph instanceof String) {
            if (mMode == NavigateConfig.MODE_CALC_NET) {
                // The network service is sent Web Mercator values, the first array element as x
                // and the second as y.
                double[] froms = CoordinateUtils.lngLat2WebMercator(fromlong, fromlat);
                double[] tos = CoordinateUtils.lngLat2WebMercator(tolong, tolat);
                mRequest.request(froms[0], froms[1], (String) fromPlanargraph, tos[0], tos[1], (String) toPlanargraph);
            }
        } else if (fromPlanargraph instanceof Long && toPlanargraph instanceof Long) {
            if (mMode == NavigateConfig.MODE_CALC_LOCAL) {
                // This conversion takes latitude first and returns a Position whose longitude and
                // latitude fields carry the Mercator x and y passed to the navigate manager.
                Position fromPosition = CoordinateUtils.latlng2WebMercator(fromlat, fromlong);
                Position toPosition = CoordinateUtils.latlng2WebMercator(tolat, tolong);
                mMapboxNavigateManager.navigation(fromPosition.getLongitude(), fromPosition.getLatitude(), (long) fromPlanargraph, fromFeature,
                        toFeature, toPosition.getLongitude(), toPosition.getLatitude(), (long) toPlanargraph);
            } else if (mMode == NavigateConfig.MODE_CALC_NET) {
                double[] froms = CoordinateUtils.lngLat2WebMercator(fromlong, fromlat);
                double[] tos = CoordinateUtils.lngLat2WebMercator(tolong, tolat);
                mRequest.request(froms[0], froms[1], (long) fromPlanargraph, tos[0], tos[1], (long) toPlanargraph);
            }
        }
    }


    @Override
    @Deprecated
    public void showNaviRoute(FeatureCollection source) {
        // Draws the given collection as it is, without reading either source manager.
        drawRoute(source);
    }

    @Override
    @Deprecated
    public void showNaviRoute(long floorId) {
        // Always reads the local source manager, whatever the mode.
        drawRoute(mSourceManagerLocal.getLaneSource2Display(floorId));
        drawConnection(mSourceManagerLocal.getConnectionSource2Display(floorId));
    }

    public void showNaviRoute(String floorId) {
        FeatureCollection laneSource2Display = null;
        FeatureCollection connectionSource2Display = null;
        // In local mode both collections stay null, which are the same arguments clearRoute passes
        // to clear the drawing.
        if (mMode == NavigateConfig.MODE_CALC_NET) {
            laneSource2Display = mSourceManagerOnline.getLaneSource2Display(floorId);
            connectionSource2Display = mSourceManagerOnline.getConnectionSource2Display(floorId);
        }
        drawRoute(laneSource2Display);
        drawConnection(connectionSource2Display);
    }

    /**
     * 清除路径规划绘制信息
     */
    @Override
    public void clearRoute() {
        drawRoute(null);
        drawConnection(null);
    }

    /**
     * 清除路径规划记录
     */
    @Override
    public void clearRouteRecord() {
        // Clears only the manager for the current mode; the other manager keeps its data.
        if (mMode == NavigateConfig.MODE_CALC_LOCAL) {
            mSourceManagerLocal.clearPlanRouteShow();
        } else if (mMode == NavigateConfig.MODE_CALC_NET) {
            mSourceManagerOnline.clearPlanRouteShow();
        }
    }

    private void notifyPlanRouteError(int errorCode) {
        // Listeners are called in registration order, and null entries are skipped.
        for (com.midaza.huayitonglib.navi.showroute.PlanRouteListener planRouteListener : mPlanRouteListeners) {
            if (planRouteListener != null) {
                planRouteListener.onError(errorCode);
            }
        }
    }

    private void notifyPlanRouteSuccess(Route route) {
        for (com.midaza.huayitonglib.navi.showroute.PlanRouteListener planRouteListener : mPlanRouteListeners) {
            if (planRouteListener != null) {
                planRouteListener.onSuccess(route);
            }
        }
    }

    private void drawConnection(FeatureCollection collection) {
        mDraw.drawConnection(collection);
    }

    private void drawRoute(FeatureCollection collection){
        mDraw.drawRoute(collection);
    }

}
