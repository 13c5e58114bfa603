// Stand-in for the Mapbox Android SDK (renderer not available here): identity stops, the value is the
// feature property itself.
package com.mapbox.mapboxsdk.style.functions.stops;

public class IdentityStops<T> extends Stops<T, T> {
}
