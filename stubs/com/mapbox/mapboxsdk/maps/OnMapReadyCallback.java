// Stand-in for the Mapbox Android SDK (renderer not available here): called once the MapboxMap exists.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
