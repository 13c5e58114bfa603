// Stand-in for the Mapbox Android SDK (renderer not available here): GeoJsonSource keeps the
// FeatureCollection it was last given; getFeatureCollection (stand-in only) reads it back.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.FeatureCollection;

public class GeoJsonSource extends Source {

    private FeatureCollection mFeatureCollection;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        mFeatureCollection = features;
    }

    public void setGeoJson(FeatureCollection features) {
        mFeatureCollection = features;
    }

    public FeatureCollection getFeatureCollection() {
        return mFeatureCollection;
    }
}
