// Stand-in for the Mapbox Android SDK (renderer not available here): MapboxMap keeps what it is given
// (style URL, sources, layers in their order, images, camera) so the project's code runs and its
// results can be read; it draws nothing. Camera moves apply at once (animations take no time), then the
// camera-idle listeners are told. A style URL is only recorded: the stand-in style has no sources or
// layers of its own.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {

    private static final double DEFAULT_MIN_ZOOM = 0;
    private static final double DEFAULT_MAX_ZOOM = 25.5;

    private final MapView mMapView;
    private final Projection mProjection;

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double mMinZoom = DEFAULT_MIN_ZOOM;
    private double mMaxZoom = DEFAULT_MAX_ZOOM;
    private String mStyleUrl;

    private final Map<String, Source> mSources = new HashMap<>();
    // bottom first
    private final List<Layer> mLayers = new ArrayList<>();
    private final Map<String, Bitmap> mImages = new HashMap<>();

    private final List<OnCameraIdleListener> mCameraIdleListeners = new ArrayList<>();

    MapboxMap(MapView mapView) {
        mMapView = mapView;
        mProjection = new Projection(this);
    }

    int getWidth() {
        return mMapView.getWidth();
    }

    int getHeight() {
        return mMapView.getHeight();
    }

    public void setStyleUrl(String url) {
        mStyleUrl = url;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public void setMinZoomPreference(double minZoom) {
        mMinZoom = minZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        double zoom = Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom));
        mCameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        // Idle listeners run synchronously, before moveCamera or animateCamera returns; the real
        // map tells them later, once the move has finished on screen.
        for (OnCameraIdleListener listener : new ArrayList<>(mCameraIdleListeners)) {
            listener.onCameraIdle();
        }
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListeners.add(listener);
    }

    // ---- sources ----

    /**
     * As with the real map, a second source with an id already in use is refused.
     */
    public void addSource(Source source) {
        if (mSources.containsKey(source.getId())) {
            throw new RuntimeException("Source " + source.getId() + " already exists");
        }
        mSources.put(source.getId(), source);
    }

    public Source getSource(String sourceId) {
        return mSources.get(sourceId);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) mSources.get(sourceId);
    }

    // ---- layers ----

    /**
     * Adds on top. A second layer with an id already in use is refused.
     */
    public void addLayer(Layer layer) {
        checkNewLayer(layer);
        mLayers.add(layer);
    }

    /**
     * The layer goes right above the named one, which must exist.
     */
    public void addLayerAbove(Layer layer, String above) {
        checkNewLayer(layer);
        Layer aboveLayer = getLayer(above);
        if (aboveLayer == null) {
            throw new RuntimeException("Could not find layer " + above);
        }
        mLayers.add(mLayers.indexOf(aboveLayer) + 1, layer);
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : mLayers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    private void checkNewLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new RuntimeException("Layer " + layer.getId() + " already exists");
        }
    }

    // ---- images ----

    public void addImage(String name, Bitmap image) {
        mImages.put(name, image);
    }

    public Bitmap getImage(String name) {
        return mImages.get(name);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
