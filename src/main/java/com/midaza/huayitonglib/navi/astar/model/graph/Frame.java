package com.midaza.huayitonglib.navi.astar.model.graph;

import java.io.Serializable;

/**
 * 地图要素：外框（路网不用它，只作为 Frames 的元素类型）
 */
public class Frame implements Serializable {
}
