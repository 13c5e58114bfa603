/*
 * Serializable collection of Facility features, with no behavior beyond FeatureCollection.
 */
package com.midaza.huayitonglib.navi.astar.model.graph;

import com.midaza.huayitonglib.navi.astar.model.FeatureCollection;

import java.io.Serializable;

public class Facilities extends FeatureCollection<Facility> implements Serializable {

}
