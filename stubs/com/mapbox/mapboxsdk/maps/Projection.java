// Stand-in for the Mapbox Android SDK (renderer not available here): Projection. A plain Web-Mercator
// mapping with 512-pixel tiles, consistent with the map's camera: the camera target sits at the centre
// of the MapView, the map turned by the camera bearing. Pixels are density-free.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double TILE_SIZE = 512;

    private final MapboxMap mMapboxMap;

    Projection(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
    }

    public PointF toScreenLocation(LatLng location) {
        // The camera tilt plays no part in this mapping, so a tilted camera maps points as if it
        // were flat; the real map projects a tilted view in perspective.
        CameraPosition camera = mMapboxMap.getCameraPosition();
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double dx = worldX(location.getLongitude(), worldSize) - worldX(camera.target.getLongitude(), worldSize);
        double dy = worldY(location.getLatitude(), worldSize) - worldY(camera.target.getLatitude(), worldSize);
        double angle = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(angle) + dy * Math.sin(angle);
        double sy = -dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (sx + mMapboxMap.getWidth() / 2.0), (float) (sy + mMapboxMap.getHeight() / 2.0));
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double worldY(double latitude, double worldSize) {
        double phi = Math.toRadians(latitude);
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI)) * worldSize;
    }
}
