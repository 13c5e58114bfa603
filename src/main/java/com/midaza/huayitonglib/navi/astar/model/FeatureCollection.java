/*
 * Serializable generic holder for a list of map features, which starts empty rather than null.
 */
package com.midaza.huayitonglib.navi.astar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组同类的地图要素
 */
public class FeatureCollection<T> implements Serializable {
    public List<T> features = new ArrayList<>();
}
