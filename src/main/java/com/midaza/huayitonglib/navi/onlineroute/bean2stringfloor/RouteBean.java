/*
 * Top-level holder for a route response whose floors are text; features keeps the listed order of
 * the segments and stays null until set.
 */
package com.midaza.huayitonglib.navi.onlineroute.bean2stringfloor;

import java.util.List;

/**
 * 在线算路服务的返回：features 中每一项是一段两点的路线，楼层为 String
 */
public class RouteBean {

    private List<FeaturesBean> features;

    public List<FeaturesBean> getFeatures() {
        return features;
    }

    public void setFeatures(List<FeaturesBean> features) {
        this.features = features;
    }
}
