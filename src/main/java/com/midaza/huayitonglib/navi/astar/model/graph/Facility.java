package com.midaza.huayitonglib.navi.astar.model.graph;

import java.io.Serializable;

/**
 * 地图要素：设施（路网不用它，只作为 Facilities 的元素类型）
 */
public class Facility implements Serializable {
}
