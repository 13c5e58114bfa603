// Stand-in for the Mapbox Android SDK (renderer not available here): a style function of a feature
// property, kept as the property name and its stops.
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

public class Function<I, O> {

    private final String mProperty;
    private final Stops<I, O> mStops;

    Function(String property, Stops<I, O> stops) {
        mProperty = property;
        mStops = stops;
    }

    public static <I, O> Function<I, O> property(String property, Stops<I, O> stops) {
        return new Function<>(property, stops);
    }
}
