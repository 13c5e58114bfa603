// Stand-in for the Mapbox Android SDK (renderer not available here): one layer property, a name
// ("line-color", "icon-image" ...) and its value (a constant or a Function).
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
