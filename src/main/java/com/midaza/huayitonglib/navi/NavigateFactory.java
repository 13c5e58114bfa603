/*
 * Turns a route, given as consecutive PartInfo segments, into evenly spaced points for simulated
 * navigation.
 */
package com.midaza.huayitonglib.navi;

import com.midaza.huayitonglib.navi.entity.NodeInfo;
import com.midaza.huayitonglib.navi.entity.PartInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟导航用的点
 */
public class NavigateFactory {

    /**
     * 沿每一段从起点起每隔 splitDistance 米（Web Mercator 平面）取一个点，最后加上最后一段的终点。
     * 各段的终点就是下一段的起点，所以只在最后补终点。每个点带着所在段的楼层。
     */
    public static List<NodeInfo> makeMockPointArray(double splitDistance, List<PartInfo> partInfos) {
        List<NodeInfo> nodeInfos = new ArrayList<>();
        // A null or empty input returns an empty list; this guard also keeps the final get from
        // indexing -1.
        if (partInfos == null || partInfos.isEmpty()) {
            return nodeInfos;
        }
        for (PartInfo partInfo : partInfos) {
            NodeInfo startNode = partInfo.getStartNode();
            NodeInfo endNode = partInfo.getEndNode();
            double subX = endNode.getX() - startNode.getX();
            double subY = endNode.getY() - startNode.getY();
            double length = Math.sqrt(subX * subX + subY * subY);
            // Example: splitDistance 2 on a 5 m segment gives i = 0, 1 and 2, at ratios 0, 0.4 and
            // 0.8; the 5 m end is not added here. A zero-length segment adds no points.
            for (int i = 0; i * splitDistance < length; i++) {
                double ratio = i * splitDistance / length;
                nodeInfos.add(new NodeInfo(startNode.getX() + subX * ratio,
                        startNode.getY() + subY * ratio, startNode.getFloorId()));
            }
        }
        NodeInfo lastNode = partInfos.get(partInfos.size() - 1).getEndNode();
        nodeInfos.add(new NodeInfo(lastNode.getX(), lastNode.getY(), lastNode.getFloorId()));
        return nodeInfos;
    }
}
