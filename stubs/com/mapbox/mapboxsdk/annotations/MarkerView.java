// Stand-in for the Mapbox Android SDK (renderer not available here): MarkerView keeps the position its
// options gave it; nothing is drawn.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView {

    private LatLng mPosition;

    public MarkerView(BaseMarkerViewOptions baseMarkerViewOptions) {
        mPosition = baseMarkerViewOptions.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
