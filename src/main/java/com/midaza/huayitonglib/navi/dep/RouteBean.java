package com.midaza.huayitonglib.navi.dep;

/**
 * INavi.startSimulateNavi 的路线参数；INavi 还没有实现，这里不带任何内容。
 */
public class RouteBean {
}
