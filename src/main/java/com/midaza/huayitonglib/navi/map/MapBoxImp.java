/*
 * A singleton that draws lines and icons on the MapboxMap given through setMapEngine, which must
 * be called before any draw call. Each draw call first creates or replaces the GeoJSON source for
 * its sourceId, then looks up the layer by layerId and creates it only when missing. Repeating a
 * call with the same ids therefore updates the data and the paint properties in place and never
 * stacks duplicate layers. The aboveId only matters when a layer is first created, so the order of
 * the first calls fixes the stacking for good.
 */
package com.midaza.huayitonglib.navi.map;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Map 接口的 Mapbox 实现：按 sourceId 添加或更新 GeoJson 数据源，按 layerId 添加线图层或图标图层。
 * 数据为 null 时清空该数据源（图层保留）。aboveId 所指图层存在时放在它上面，否则放在最上层。
 */
public class MapBoxImp implements Map<MapboxMap, FeatureCollection, LatLng> {
    public static final String TAG = MapBoxImp.class.getSimpleName();

    /**
     * Widths passed to lineWidth; the patterned route line is drawn wider than plain lines.
     */
    private static final float LINE_WIDTH = 6f;
    private static final float PATTERN_LINE_WIDTH = 8f;

    private static MapBoxImp sInstance;
    private MapboxMap mMapboxMap;

    private MapBoxImp() {
    }

    /**
     * Creates the one instance on the first call; every caller then shares the single map engine
     * stored in it.
     */
    public static MapBoxImp get() {
        if (sInstance == null) {
            synchronized (MapBoxImp.class) {
                if (sInstance == null) {
                    sInstance = new MapBoxImp();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setMapEngine(MapboxMap mapEngine) {
        // Replaces the engine for all later calls; sources and layers already on the previous map
        // are left as they are.
        mMapboxMap = mapEngine;
    }

    /**
     * 纯色线，放在最上层
     */
    @Override
    public void drawLine(FeatureCollection featureCollection, String sourceId, String layerId, String color) {
        addOrUpdateSource(sourceId, featureCollection);
        // With aboveId null, a layer created here always goes on top.
        Layer layer = getOrAddLineLayer(sourceId, layerId, null);
        layer.setProperties(PropertyFactory.lineColor(color), PropertyFactory.lineWidth(LINE_WIDTH));
    }

    /**
     * 图案线（导航路线），linePattern 为已加入的图标名
     */
    @Override
    public void drawLine(FeatureCollection featureCollection, String sourceId, String layerId, String aboveId, String linePattern) {
        addOrUpdateSource(sourceId, featureCollection);
        Layer layer = getOrAddLineLayer(sourceId, layerId, aboveId);
        layer.setProperties(PropertyFactory.linePattern(linePattern), PropertyFactory.lineWidth(PATTERN_LINE_WIDTH));
    }

    /**
     * 纯色线（已走过的路线），color 为 Color.parseColor 的结果
     */
    @Override
    public void drawLine(FeatureCollection featureCollection, String sourceId, String layerId, String aboveId, int color) {
        addOrUpdateSource(sourceId, featureCollection);
        Layer layer = getOrAddLineLayer(sourceId, layerId, aboveId);
        layer.setProperties(PropertyFactory.lineColor(color), PropertyFactory.lineWidth(LINE_WIDTH));
    }

    /**
     * 图标，锚点为 anchor（如 "center"）
     */
    @Override
    public void drawImage(FeatureCollection featureCollection, String sourceId, String layerId, String aboveId, String imageName, String anchor) {
        drawImage(featureCollection, sourceId, layerId, aboveId, imageName);
        // Relies on the five-argument drawImage having just created the layer under layerId if it
        // was missing.
        mMapboxMap.getLayer(layerId).setProperties(PropertyFactory.iconAnchor(anchor));
    }

    /**
     * 在各点上画图标
     */
    @Override
    public void drawImage(String sourceId, String layerId, String aboveId, String imageName, LatLng... latLngs) {
        // Null entries are skipped, and a null or empty array gives an empty collection, which
        // clears the icons.
        drawImage(toFeatureCollection(latLngs), sourceId, layerId, aboveId, imageName);
    }

    @Override
    public void drawImage(String sourceId, String layerId, String aboveId, String imageName, String anchor, LatLng... latLngs) {
        drawImage(toFeatureCollection(latLngs), sourceId, layerId, aboveId, imageName, anchor);
    }

    @Override
    public void addImageSource(String imageKey, Bitmap bitmap) {
        mMapboxMap.addImage(imageKey, bitmap);
    }

    @Override
    public void drawImage(FeatureCollection featureCollection, String sourceId, String layerId, String aboveId, String imageName) {
        addOrUpdateSource(sourceId, featureCollection);
        Layer layer = mMapboxMap.getLayer(layerId);
        if (layer == null) {
            // A SymbolLayer is created only once per layerId; the icon properties below are set
            // again on every call, so imageName can change between calls.
            layer = new SymbolLayer(layerId, sourceId);
            addLayer(layer, aboveId);
        }
        // Allowing overlap and ignoring placement keeps every icon visible even where it collides
        // with other symbols.
        layer.setProperties(PropertyFactory.iconImage(imageName),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true));
    }

    private void addOrUpdateSource(String sourceId, FeatureCollection featureCollection) {
        // A null collection becomes an empty one, so passing null hides the drawing but keeps both
        // the source and the layer.
        if (featureCollection == null) {
            featureCollection = FeatureCollection.fromFeatures(new ArrayList<Feature>());
        }
        GeoJsonSource source = mMapboxMap.getSourceAs(sourceId);
        // The source is added once under its id; later calls only swap its GeoJSON.
        if (source == null) {
            mMapboxMap.addSource(new GeoJsonSource(sourceId, featureCollection));
        } else {
            source.setGeoJson(featureCollection);
        }
    }

    private Layer getOrAddLineLayer(String sourceId, String layerId, String aboveId) {
        Layer layer = mMapboxMap.getLayer(layerId);
        if (layer == null) {
            layer = new LineLayer(layerId, sourceId);
            // Round joins and caps are set only at creation; later calls change just the colour or
            // pattern and the width.
            layer.setProperties(PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND));
            addLayer(layer, aboveId);
        }
        return layer;
    }

    private void addLayer(Layer layer, String aboveId) {
        // Falls back to the top of the stack when aboveId is null or that layer is not on the map
        // yet, so a layer created before its intended base ends up above it.
        if (aboveId != null && mMapboxMap.getLayer(aboveId) != null) {
            mMapboxMap.addLayerAbove(layer, aboveId);
        } else {
            mMapboxMap.addLayer(layer);
        }
    }

    private FeatureCollection toFeatureCollection(LatLng... latLngs) {
        List<Feature> features = new ArrayList<>();
        if (latLngs != null) {
            for (LatLng latLng : latLngs) {
                if (latLng != null) {
                    // GeoJSON positions take longitude first, then latitude, the reverse of the
                    // LatLng order.
                    features.add(Feature.fromGeometry(Point.fromCoordinates(
                            Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude()))));
                }
            }
        }
        return FeatureCollection.fromFeatures(features);
    }
}
