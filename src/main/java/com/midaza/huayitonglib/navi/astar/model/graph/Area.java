package com.midaza.huayitonglib.navi.astar.model.graph;

import java.io.Serializable;

/**
 * 地图要素：区域（路网不用它，只作为 Areas 的元素类型）
 */
public class Area implements Serializable {
}
