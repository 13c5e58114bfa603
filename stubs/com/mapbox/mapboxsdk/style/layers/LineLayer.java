// Stand-in for the Mapbox Android SDK (renderer not available here): a line layer over one source.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

    private final String mSourceId;

    public LineLayer(String layerId, String sourceId) {
        super(layerId);
        mSourceId = sourceId;
    }

    public String getSourceId() {
        return mSourceId;
    }
}
