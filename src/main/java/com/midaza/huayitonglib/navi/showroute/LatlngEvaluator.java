/*
 * Supplies a LatLng animator with the point a given fraction of the way between two positions,
 * interpolating latitude and longitude separately in degrees.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.animation.TypeEvaluator;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * 动画用：按比例在两点之间线性插值
 */
public class LatlngEvaluator implements TypeEvaluator<LatLng> {

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        // Example: fraction 0.5 from (30, 120) to (32, 121) gives (31, 120.5).
        double lat = startValue.getLatitude() + (endValue.getLatitude() - startValue.getLatitude()) * fraction;
        double lng = startValue.getLongitude() + (endValue.getLongitude() - startValue.getLongitude()) * fraction;
        return new LatLng(lat, lng);
    }
}
