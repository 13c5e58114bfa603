// Stand-in for the Mapbox Android SDK (renderer not available here): options a MarkerView is built from
// (only its position).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public abstract class BaseMarkerViewOptions<U extends MarkerView, T extends BaseMarkerViewOptions<U, T>> {

    private LatLng mPosition;

    @SuppressWarnings("unchecked")
    public T position(LatLng position) {
        mPosition = position;
        return (T) this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
