// Stand-in for the Mapbox Android SDK (renderer not available here): CameraUpdateFactory. Each update
// fills the values it does not set from the map's current camera.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new PositionUpdate(cameraPosition.target, cameraPosition.zoom, cameraPosition.bearing, cameraPosition.tilt);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return new PositionUpdate(latLng, zoom, Double.NaN, Double.NaN);
    }

    public static CameraUpdate zoomTo(double zoom) {
        return new PositionUpdate(null, zoom, Double.NaN, Double.NaN);
    }

    static final class PositionUpdate implements CameraUpdate {
        private final LatLng target;
        private final double zoom;
        private final double bearing;
        private final double tilt;

        PositionUpdate(LatLng target, double zoom, double bearing, double tilt) {
            this.target = target;
            this.zoom = zoom;
            this.bearing = bearing;
            this.tilt = tilt;
        }

        @Override
        public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
            CameraPosition current = mapboxMap.getCameraPosition();
            return new CameraPosition(
                    target != null ? target : current.target,
                    Double.isNaN(zoom) ? current.zoom : zoom,
                    Double.isNaN(tilt) ? current.tilt : tilt,
                    Double.isNaN(bearing) ? current.bearing : bearing);
        }
    }
}
