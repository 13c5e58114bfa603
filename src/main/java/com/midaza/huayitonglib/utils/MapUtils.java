package com.midaza.huayitonglib.utils;

/**
 * 地图工具
 */
public class MapUtils {

    /**
     * 平面图（楼层）id 对应的楼层名：地上按层号，1 为 1F、2 为 2F；地下为负数，-1 为 B1
     */
    public static String getFloorName(int floorId) {
        // Zero is not negative, so it falls through and gives "0F".
        if (floorId < 0) {
            return "B" + (-floorId);
        }
        return floorId + "F";
    }
}
