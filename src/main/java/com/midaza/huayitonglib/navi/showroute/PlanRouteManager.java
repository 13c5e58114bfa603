/*
 * Plans indoor routes and draws them on a Mapbox map, as a single shared instance. init gives a
 * MapBoxNavigateManager a road-network JSON and the internal completion listener, binds the
 * MapBoxImp singleton to the map, and registers the connection icon and route arrow images.
 * planRoute projects both points to Web Mercator and starts navigation. When navigation completes,
 * the listener stores the result in the SourceManager singleton, builds a Route from all points
 * and the total distance, and notifies every registered PlanRouteListener, or reports an error
 * code. showNaviRoute then draws one floor's cached lane and connection collections. init must run
 * first, because it creates the listener list and both managers.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.models.Position;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.map.MapBoxImp;
import com.midaza.huayitonglib.navi.route.INavigateManager;
import com.midaza.huayitonglib.navi.route.MapBoxNavigateManager;
import com.midaza.huayitonglib.navi.route.bean.BaseSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径规划管理
 */

class PlanRouteManager implements IRoute<MapboxMap, FeatureCollection, Feature> {
    public static final String TAG = PlanRouteManager.class.getSimpleName();
    private static final String SOURCEID_ROUTE = "sourceid-route";
    public static final String LAYERID_ROUTE = "layerid-route";
    private static final String SOURCEID_CONNECTION = "sourceid-connection";
    private static final String LAYERID_CONNECTION = "layerid-connection";
    private static final String IMAGENAME_CONNECTION = "imagename-connection";
    private static final String IMAGENAME_ROUTE_PATTERN = "imagename-route-pattern";
    /**
     * Created on the first call of get() and shared by all callers after that.
     */
    private static PlanRouteManager sInstance;
    /**
     * Null until init, so register, unregister and both notify methods need init to have run.
     */
    private List<PlanRouteListener> mPlanRouteListeners;
    private SourceManager mSourceManager;
    /**
     * Receives each navigation result; it is the one path by which SourceManager is filled and
     * listeners hear of a plan.
     */
    private INavigateManager.Listener<BaseSource> mCalcListener = new INavigateManager.Listener<BaseSource>() {
        @Override
        public void onNavigateComplete(INavigateManager.NavigateState state, List<BaseSource> source, List<AStarPath> routes) {
            // The order matters: setSource wipes and rebuilds every cache, and only after that
            // does handleRoute read the points and distance of this result. Any state other than
            // OK sends CODE_ERROR_PARSE to each listener and leaves the cache as it was.
            if (state == INavigateManager.NavigateState.OK) {

                mSourceManager.setSource(source);
                mSourceManager.setOriginalRoutes(routes);
                Route route = handleRoute();
                notifyPlanRouteSuccess(route);
            } else {
                notifyPlanRouteError();
            }
        }
    };
    MapboxMap mapEngine;
    Context mContext;
    private MapBoxNavigateManager mMapboxNavigateManager;
    private MapBoxImp mMap;


    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private PlanRouteManager() {

    }

    /**
     * Both values are SourceManager's own: the live list of every lane point in source order, and
     * the distance captured in setSource.
     */
    private Route handleRoute() {
        Route route = new Route();
        route.setLatlngs(mSourceManager.getAllLatLngs());
        route.setDistance(mSourceManager.getTotalDistance());

        return route;
    }

    /**
     * The second null check inside the class lock stops two threads that race past the first check
     * from each creating an instance.
     */
    public static PlanRouteManager get() {
        if (sInstance == null) {
            synchronized (PlanRouteManager.class) {

                if (sInstance == null) {
                    sInstance = new PlanRouteManager();
                }

            }
        }
        return sInstance;
    }

    /**
     * The jsonPath and the map must be non-null for the managers to work. addImageSource registers
     * its images through mMap, so it is called after mMap has received the map engine.
     */
    @Override
    public void init(Context context, MapboxMap map, String jsonPath, int resId, String aboveId) {
        mSourceManager = SourceManager.get();
        // The caller's road network; roadNet.json when none is given.
        mMapboxNavigateManager = new MapBoxNavigateManager(context, jsonPath != null ? jsonPath : "roadNet.json");
        mMapboxNavigateManager.setNavigateListener(mCalcListener);
        mapEngine = map;
        mMap = MapBoxImp.get();
        mMap.setMapEngine(mapEngine);
        mPlanRouteListeners = new ArrayList<>();
        mContext = context;
        addImageSource(context);
    }

    private void drawRule(Context context) {

        addImageSource(context);
        addLayer();
    }

    private void addLayer() {

        drawRoute(null);
        drawConnection(null);

    }

    /**
     * Draws the collection as icons using the image registered under IMAGENAME_CONNECTION.
     * LAYERID_ROUTE is passed as the fourth argument, where drawRoute passes "LAYERID_AREA_LINE".
     */
    private void drawConnection(FeatureCollection featureCollection) {
        mMap.drawImage(featureCollection, SOURCEID_CONNECTION, LAYERID_CONNECTION, LAYERID_ROUTE, IMAGENAME_CONNECTION);
    }
    
    private void drawConnection1(FeatureCollection featureCollection) {
        if (featureCollection != null)
        for(Feature feature : featureCollection.getFeatures()) {
            if (feature.hasProperty("category")) {
                long endCategoryId = feature.getNumberProperty("category").longValue();
                feature.addStringProperty("logo","logo"+endCategoryId);

                if (endCategoryId == 24093000) {
                    addLocalIcon(mContext, feature.getStringProperty("logo"), R.mipmap.ic_map_marker_futi, mapEngine);
                } else if (endCategoryId == 24091000) {
                    addLocalIcon(mContext, feature.getStringProperty("logo"), R.mipmap.ic_map_marker_zhiti, mapEngine);
                }

            }

        }
    }

    /**
     * Draws the collection as a line, using the arrow image registered under
     * IMAGENAME_ROUTE_PATTERN.
     */
    private void drawRoute(FeatureCollection featureCollection) {

        mMap.drawLine(featureCollection, SOURCEID_ROUTE, LAYERID_ROUTE, "LAYERID_AREA_LINE", IMAGENAME_ROUTE_PATTERN);
    }

    /**
     * Decodes the resources with requested sizes of 100 by 100 and 30 by 30. The names they are
     * stored under must match the ones passed by drawConnection and drawRoute.
     */
    private void addImageSource(Context context) {
        mMap.addImageSource(IMAGENAME_CONNECTION, BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.mipmap.ic_map_marker_zhiti, 100, 100));
        mMap.addImageSource(IMAGENAME_ROUTE_PATTERN, BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.mipmap.jiantou3, 30, 30));
    }

    /**
     * contains uses equals, so a listener that is already registered is not added a second time.
     */
    @Override
    public void registerPlanRouteListener(PlanRouteListener listener) {
        if (!mPlanRouteListeners.contains(listener)) {
            mPlanRouteListeners.add(listener);
        }
    }

    @Override
    public void unregisterPlanRouteListener(PlanRouteListener listener) {
        if (mPlanRouteListeners.contains(listener)) {
            mPlanRouteListeners.remove(listener);
        }
    }

    /**
     * Same as the full overload, with no start or end feature.
     */
    @Override
    public void planRoute(double fromlong, double fromlat, Object fromPlanargraph, double toLong, double tolat, Object toPlanargraph) {
        planRoute(fromlong, fromlat, fromPlanargraph, null, toLong, tolat, toPlanargraph, null);
    }

    /**
     * Runs only when both floor arguments are Long; otherwise it returns without calling any
     * listener. After projection, Position's longitude and latitude hold the Mercator x and y, and
     * these go to navigation in the order start x, start y, start floor, the two features, end x,
     * end y, end floor.
     */
    @Override
    public void planRoute(double fromlong, double fromlat, Object fromPlanargraph, Feature fromFeature, double toLong, double tolat, Object toPlanargraph, Feature toFeature) {
        if (fromPlanargraph instanceof Long && toPlanargraph instanceof Long) {
            Position fromPosition = CoordinateUtils.latlng2WebMercator(fromlat, fromlong);
            Position toPosition = CoordinateUtils.latlng2WebMercator(tolat, toLong);
            mMapboxNavigateManager.navigation(fromPosition.getLongitude(), fromPosition.getLatitude(), (Long) fromPlanargraph, fromFeature,
                    toFeature,
                    toPosition.getLongitude(),toPosition.getLatitude(), (Long) toPlanargraph);
        }
    }

    /**
     * Draws only the given collection on the route layer. It draws no connection icons and does
     * not touch SourceManager.
     */
    @Override
    @Deprecated
    public void showNaviRoute(FeatureCollection featureCollection) {
        drawRoute(featureCollection);
    }

    /**
     * A floor with no cached entry, or any floor after clearRouteRecord, yields null collections,
     * and these are passed to both draw calls.
     */
    @Override
    public void showNaviRoute(long currentFloor) {
        FeatureCollection laneFeatureCollection = mSourceManager.getLaneSource2Display(currentFloor);

        FeatureCollection connectionSource2Display = mSourceManager.getConnectionSource2Display(currentFloor);
        drawRoute(laneFeatureCollection);

        drawConnection(connectionSource2Display);
    }

    /**
     * Passes null to both draw calls; SourceManager is left as it is, so showNaviRoute can draw
     * from it again later.
     */
    @Override
    public void clearRoute() {

        drawRoute(null);
        drawConnection(null);

    }

    /**
     * Empties only the display maps; the simulated-navigation data, the floor list and the points
     * stay in place.
     */
    @Override
    public void clearRouteRecord() {
        mSourceManager.clearPlanRouteShow();
    }

    /**
     * The list is iterated directly, so a listener must not register or unregister from inside
     * onError or onSuccess. Null entries are skipped.
     */
    private void notifyPlanRouteError() {

        for (PlanRouteListener listener : mPlanRouteListeners) {
            {
                if (listener != null) {
                    listener.onError(ErrorCode.CODE_ERROR_PARSE);
                }
            }
        }

    }

    private void notifyPlanRouteSuccess(Route route) {
        for (PlanRouteListener listener : mPlanRouteListeners) {
            {
                if (listener != null) {
                    listener.onSuccess(route);
                }
            }
        }
    }

    /**
     * Adds the bitmap to the map under the given id. If a layer "LAYERID_FACILITY" exists, it is
     * cast to SymbolLayer, and its icon image is taken from each feature's "logo" property through
     * identity stops. A feature whose logo equals an added id therefore shows that image.
     */
    public static void addLocalIcon(Context context, String id, int icon, MapboxMap mapboxMap) {
        Log.i(TAG, "3: ");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);

        mapboxMap.addImage(id, bitmap);


        if (mapboxMap.getLayer("LAYERID_FACILITY") != null) {


            Log.i(TAG, "i: ");

            SymbolLayer layer = (SymbolLayer) mapboxMap.getLayer("LAYERID_FACILITY");

            layer.setProperties(PropertyFactory.iconImage(Function.property("logo", Stops.identity())),
                    PropertyFactory.fillExtrusionHeight(1.2f)
            );


        }
    }

}
