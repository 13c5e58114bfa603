/*
 * A singleton that fixes the source ids, layer ids and icon names used for online route display
 * and forwards every drawing call to MapBoxImp. init must run before any other call, because it
 * also hands the map to the MapBoxImp singleton, which any other user of that singleton shares.
 * Stacking is built from aboveId: the route sits above the area outline layer, the connections and
 * passed line above the route, and the location icon above the passed line. That order holds only
 * if each base layer already exists when the layer above it is first drawn.
 */
package com.midaza.huayitonglib.navi.onlineroute.draw;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.midaza.huayitonglib.navi.map.MapBoxImp;
import com.midaza.huayitonglib.utils.MapConfig2;

/**
 * 在线路径规划与仿真导航的绘制：路线、连接点（电梯/扶梯）、已走过的路线、定位图标。
 * id 与 PlanRouteMix、SimulateNaviMix(4String) 中的同名常量一致；图标由它们加入（addImageSource）。
 * 传入 null 即清空对应数据源。
 */
public class Draw {
    public static final String TAG = Draw.class.getSimpleName();

    private static final String SOURCEID_ROUTE = "sourceid-route";
    private static final String LAYERID_ROUTE = "layerid-route";
    private static final String IMAGENAME_ROUTE_PATTERN = "line-pattern";

    private static final String SOURCEID_CONNECTION = "sourceid-connection";
    private static final String LAYERID_CONNECTION = "layerid-connection";
    private static final String IMAGENAME_CONNECTION = "imagename-connection";

    private static final String SOURCEID_PASSED_LINE = "source-id-passed-line";
    private static final String LAYERID_PASSED_LINE = "layerid-passed-line";
    /**
     * Parsed with Color.parseColor on every passed-line draw.
     */
    private static final String COLOR_PASSED_LINE = "#a9a9a9";

    private static final String SOURCEID_LOCATION = "source-id-location";
    private static final String LAYERID_LOCATION = "layerid-location";
    private static final String IMAGENAME_LOCATION = "ic_location";

    private static Draw sInstance;
    private MapboxMap mMapboxMap;
    private MapBoxImp mMap;

    private Draw() {
    }

    public static Draw get() {
        if (sInstance == null) {
            synchronized (Draw.class) {
                if (sInstance == null) {
                    sInstance = new Draw();
                }
            }
        }
        return sInstance;
    }

    public void init(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
        // Overwrites the engine of the shared MapBoxImp instance for every user of it.
        mMap = MapBoxImp.get();
        mMap.setMapEngine(mapboxMap);
    }

    /**
     * 路线，放在建筑轮廓线图层之上
     */
    public void drawRoute(FeatureCollection featureCollection) {
        mMap.drawLine(featureCollection, SOURCEID_ROUTE, LAYERID_ROUTE, MapConfig2.LAYERID_AREA_LINE, IMAGENAME_ROUTE_PATTERN);
    }

    /**
     * 连接点，放在路线之上
     */
    public void drawConnection(FeatureCollection featureCollection) {
        // drawRoute should run first so the route layer exists; otherwise the connection layer is
        // put on top and stays above whatever comes later.
        mMap.drawImage(featureCollection, SOURCEID_CONNECTION, LAYERID_CONNECTION, LAYERID_ROUTE, IMAGENAME_CONNECTION);
    }

    /**
     * 已走过的路线，放在路线之上
     */
    public void drawPassedLine(FeatureCollection featureCollection) {
        mMap.drawLine(featureCollection, SOURCEID_PASSED_LINE, LAYERID_PASSED_LINE, LAYERID_ROUTE, Color.parseColor(COLOR_PASSED_LINE));
    }

    public void clearPassedLine() {
        drawPassedLine(null);
    }

    /**
     * 定位图标，放在已走过的路线之上；latLng 为 null 时清空
     */
    public void addLocationMarker(LatLng latLng) {
        if (latLng == null) {
            // The null collection empties the location source while the layer stays, so a rotation
            // set earlier is kept for the next marker.
            mMap.drawImage(null, SOURCEID_LOCATION, LAYERID_LOCATION, LAYERID_PASSED_LINE, IMAGENAME_LOCATION, "center");
        } else {
            mMap.drawImage(SOURCEID_LOCATION, LAYERID_LOCATION, LAYERID_PASSED_LINE, IMAGENAME_LOCATION, "center", latLng);
        }
    }

    public void clearLocationMarker() {
        addLocationMarker(null);
    }

    /**
     * 定位图标朝向（相对正北，随地图旋转）
     */
    public void updateLocationMarkerDegree(float degree) {
        // Does nothing until addLocationMarker has created the layer, so a heading set before the
        // first marker is lost. Map alignment fixes the angle to the map, so 90 points east
        // whatever the map's bearing.
        Layer layer = mMapboxMap.getLayer(LAYERID_LOCATION);
        if (layer != null) {
            layer.setProperties(PropertyFactory.iconRotate(degree),
                    PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
        }
    }
}
