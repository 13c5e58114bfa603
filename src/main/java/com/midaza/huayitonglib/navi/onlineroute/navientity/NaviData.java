package com.midaza.huayitonglib.navi.onlineroute.navientity;

/**
 * 在线算路结果中按顺序排列的一项：路段 (LaneNaviData / LaneNaviData2) 或垂直连接 (ConnectionNaviData)
 */
public abstract class NaviData {
}
