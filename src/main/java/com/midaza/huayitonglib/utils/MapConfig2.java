/*
 * Holds constants for a Mapbox map: layer and source ids, a center coordinate, property key names,
 * hex color strings, default values and text sizes. Nothing here has behavior, and other code
 * reads these fields; the only work at class load is the two Color.parseColor calls for the
 * polygon colors.
 */
package com.midaza.huayitonglib.utils;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapConfig2 {

    /**
     * The string value, not the constant name, is the id; some values equal their names while
     * others differ, so changing a value changes the id wherever the constant is passed.
     */
    public static final String LAYERID_FACILITY = "LAYERID_FACILITY";
    public static final String LAYERID_FRAME = "LAYERID_FRAME";
    public static final String LAYERID_FRAME_LINE = "LAYERID_FRAME_LINE";
    public static final String LAYERID_AREA = "LAYERID_AREA";
    public static final String LAYERID_AREA_LINE = "Area-All-Building-Line";
    public static final String LAYERID_AREA_TEXT = "LAYERID_AREA_TEXT";
    public static final String LAYERID_AREA_TEXT_LIGHT = "LAYERID_AREA_TEXT_LIGHT";
    public static final String LAYERID_BACKGROUND = "backgroundlayer";

    public static final String LAYERID_START_LIGHT = "Start-Highlight-Fill-Extrusion";
    public static final String LAYERID_END_LIGHT = "End-Highlight-Fill-Extrusion";

    public static final String SOURCEID_START_LIGHT = "startHighlightSource";
    public static final String SOURCEID_END_LIGHT = "endHighlightSource";

    /**
     * Mapbox LatLng takes latitude first, so this is latitude 30.641137 and longitude 104.061375.
     */
    public static final LatLng centerLatLng = new LatLng(30.641137, 104.061375);

    /**
     * These hold key names rather than colors or sizes; the matching fallback values are the
     * DEFAULT_ fields further down.
     */
    public static final String NAME_AREA_COLOR = "huaxicolor";
    public static final String NAME_AREA_HEIGHT = "huaxi_height";
    public static final String NAME_AREA_BORDER_COLOR = "huaxi_border_color";
    public static final String NAME_TEXT_SIZE = "huaxi_textsize";
    public static final String NAME_TEXT_COLOR = "huaxi_textcolor";

    /**
     * Colors stay as hex strings, mostly six-digit "#rrggbb", while the "#fff" entries use the
     * three-digit form; several border colors repeat their fill, e.g. COLOR_GREENLAND and its
     * border are both "#e7f2d7".
     */
    public static final String COLOR_TINGCHEWEI = "#e6e6e6";
    public static final String COLOR_CANTING = "#FFD8B7";
    public static final String COLOR_INPATIENTBUILDING = "#d2f4ff";
    public static final String COLOR_INPATIENTBUILDING_BORDER = "#bbe5f2";
    public static final String COLOR_INPATIENTBUILDING_TEXT = "#547fdd";
    public static final String COLOR_GREENLAND = "#e7f2d7";
    public static final String COLOR_GREENLAND_BORDER = "#e7f2d7";
    public static final String COLOR_NONAME = "#e1efec";
    public static final String COLOR_NONAME_BORDER = "#e1efec";
    public static final String COLOR_OTHERS = "#e8d4dc";
    public static final String COLOR_OTHERS_BORDER = "#e8d4dc";
    public static final String COLOR_OTHERS_TEXT = "#5c4e56";
    public static final String COLOR_DEPARTMENT = "#ffdce5";
    public static final String COLOR_DEPARTMENT_BORDER = "#fcd4d4";
    public static final String COLOR_DEPARTMENT_TEXT = "#547fdd";
    public static final String COLOR_ROAD_CONTAINS_TEXT_BORDER = "#fff";
    public static final String COLOR_ROAD_TEXT = "#566874";
    public static final String COLOR_BUILDING_TEXT = "#4897e5";
    public static final String COLOR_BACKGROUND = "#f2f2f2";
    public static final String COLOR_ROAD = "#f3f3f3";
    public static final String COLOR_ROAD_BORDER = "#f3f3f3";
    public static final String COLOR_FRAME = "#fdf8f2";
    public static final String COLOR_ENTRANCE_TEXT = "#0cc474";
    public static final String COLOR_LOUDONG = "#FCF9F2";
    public static final String COLOR_YISHENGBANGONGSHIJIBANGONGRENYUANXIANGGUAN = "#E6E6E6";
    public static final String COLOR_ZHENSHIJIYILIAOXIANGUAN = "#FFD8B7";
    public static final String COLOR_GUAHAOSHOUFEI = "#DBE8B3";
    public static final String COLOR_LUMINGPOI = "#fff";
    public static final String COLOR_LUOJIFENQU = "#FCF9F2";
    public static final String COLOR_SHINEISHESHI = "#fcf9f2";

    public static final String COLOR_DAOHANGXIAN = "#ff3333";
    public static final String COLOR_DAOHANGXIAN_BORDER = "#068ED3";

    public static final String COLOR_HIGHT_START = "#bce557";
    public static final String COLOR_HIGHT_END = "#ff8b78";

    /**
     * Unlike the string colors, these are parsed once at class initialization into packed ARGB
     * ints; a six-digit string gets full alpha, so "#91d100" becomes 0xFF91D100. Both fields hold
     * the same value.
     */
    public static final int COLOR_POLYGON_START = Color.parseColor("#91d100");
    public static final int COLOR_POLYGON_END = Color.parseColor("#91d100");

    /**
     * DEFAULT_COLOR and DEFAULT_COLOR_BORDER both equal COLOR_NONAME.
     */
    public static final String DEFAULT_COLOR = "#e1efec";
    public static final float DEFAULT_HEIGHT = 0.5f;
    public static final String DEFAULT_COLOR_BORDER = "#e1efec";
    public static final float DEFAULT_TEXTSIZE = 9.0f;
    public static final String DEFAULT_COLOR_TEXT = "#5a5a5a";

    public static final float TEXTSIZE_INPATIENTBUILDING = 13.0f;
    public static final float TEXTSIZE_DEPARTMENT = 11.0f;
    public static final float TEXTSIZE_BUILDING = 13.0f;
    /**
     * The two road sizes are doubles while the other sizes are floats, so assigning them to a
     * float needs an explicit cast.
     */
    public static final double TEXTSIZE_ROAD = 13.0;
    public static final double TEXTSIZE_ROAD_SMALL = 9.0;
    public static final float TEXTSIZE_OTHERS = 11.0f;

    /**
     * As a static final primitive this is a compile-time constant, so it is inlined into each
     * class that reads it.
     */
    public static final boolean DEFAULT_CLIABLE = false;
}
