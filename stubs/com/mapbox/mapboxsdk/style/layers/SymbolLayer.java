// Stand-in for the Mapbox Android SDK (renderer not available here): a symbol (icon) layer over one source.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    private final String mSourceId;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        mSourceId = sourceId;
    }

    public String getSourceId() {
        return mSourceId;
    }
}
