// Stand-in for the Mapbox Android SDK (renderer not available here): the stops of a style function
// (only the identity stops are used).
package com.mapbox.mapboxsdk.style.functions.stops;

public abstract class Stops<I, O> {

    public static <T> IdentityStops<T> identity() {
        return new IdentityStops<>();
    }
}
