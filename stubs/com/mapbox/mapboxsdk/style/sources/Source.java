// Stand-in for the Mapbox Android SDK (renderer not available here): a map source, known by its id.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String mId;

    protected Source(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
