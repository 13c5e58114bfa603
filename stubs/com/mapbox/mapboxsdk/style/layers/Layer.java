// Stand-in for the Mapbox Android SDK (renderer not available here): a style layer keeps the properties
// set on it by name; getProperty (stand-in only) reads one back.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String mId;
    private final Map<String, PropertyValue<?>> mProperties = new LinkedHashMap<>();

    protected Layer(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            mProperties.put(property.name, property);
        }
    }

    public PropertyValue<?> getProperty(String name) {
        return mProperties.get(name);
    }
}
