/*
 * A MarkerView subclass that only passes its options to the base constructor and adds nothing.
 */
package com.midaza.huayitonglib.view;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.MarkerView;

public class PulseMarkerView extends MarkerView {

    public PulseMarkerView(BaseMarkerViewOptions baseMarkerViewOptions) {
        super(baseMarkerViewOptions);
    }

}
