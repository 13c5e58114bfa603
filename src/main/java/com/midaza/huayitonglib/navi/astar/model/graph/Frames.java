/*
 * Serializable collection of Frame features, with no behavior beyond FeatureCollection.
 */
package com.midaza.huayitonglib.navi.astar.model.graph;

import com.midaza.huayitonglib.navi.astar.model.FeatureCollection;

import java.io.Serializable;

public class Frames extends FeatureCollection<Frame> implements Serializable {

}
