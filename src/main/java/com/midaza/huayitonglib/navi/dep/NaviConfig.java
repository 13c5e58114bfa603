/*
 * Package-private string ids for the map layers, sources and images used to draw the route, passed
 * line, location, start and end markers and connection points, plus the drawable ids for those
 * markers. Each layer is paired with its source and, for markers, an image name. Mapbox rejects a
 * layer or source whose id is already in the style, so each of these ids must stay distinct from
 * the others.
 */
package com.midaza.huayitonglib.navi.dep;

import com.midaza.huayitonglib.R;

class NaviConfig {
    public final static String LAYERID__ROUTE = "layerid-route";
    public final static String SOURCEID__ROUTE = "sourceid-route";

    public final static String LAYERID_PASSED_LINE = "layerid-passed-line";
    public final static String SOURCEID_PASSED_LINE = "source-id-passed-line";

    public final static String LAYERID_LOCATION = "layerid-location";
    public final static String SOURCEID_LOCATION = "source-id-location";
    public final static String IMAGENAME_LOCATION = "imagename-location";


    public final static String LAYERID_START_MARKER = "start_marker_layerid_huaxi";
    public final static String SOURCEID_START_MARKER = "start_marker_sourceid_huaxi";
    public final static String IMAGENAME_START_MARKER = "start_image_location";

    public final static String LAYERID_END_MARKER = "marker_layerid_huaxi";
    public final static String SOURCEID_END_MARKER = "marker_sourceid_huaxi";
    public final static String IMAGENAME_END_MARKER = "end_image_location";


    public final static String LAYERID_CONNECTION = "layerid-connection";
    public final static String SOURCEID_CONNECTION = "sourceid-connection";
    public final static String IMAGENAME_CONNECTION = "connection_image";

    /**
     * All four marker drawables point to the same red_marker image, so changing one constant
     * alters only that marker.
     */
    public final static int RESID_CONNECTION_MARKER = R.mipmap.red_marker;
    public final static int RESID_LOCATION_MARKER = R.mipmap.red_marker;
    public final static int RESID_START_MARKER = R.mipmap.red_marker;
    public final static int RESID_END_MARKER = R.mipmap.red_marker;


}
