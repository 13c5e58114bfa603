/*
 * Base type for map sources: each instance has its own feature collection, while routes is one
 * static list.
 */
package com.midaza.huayitonglib.navi.route.bean;

import com.mapbox.services.commons.geojson.FeatureCollection;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;

import java.util.ArrayList;
import java.util.List;

public class BaseSource {
    public FeatureCollection featureCollection;
    public static List<AStarPath> routes = new ArrayList<>();
}
