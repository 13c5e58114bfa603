/*
 * Records one change of floor within a route: the floor id it leaves and the floor id it reaches,
 * beside the feature data held by BaseSource. Both ids are boxed Longs and stay null until set.
 */
package com.midaza.huayitonglib.navi.route.bean;

/**
 * 一次换层：featureCollection 里第 0 个点在出发楼层，第 1 个点在到达楼层
 */
public class ConnectionSource extends BaseSource {

    private Long mFromFloorId;
    private Long mToFloorId;

    public Long getFromFloorId() {
        return mFromFloorId;
    }

    public void setFromFloorId(Long fromFloorId) {
        this.mFromFloorId = fromFloorId;
    }

    public Long getToFloorId() {
        return mToFloorId;
    }

    public void setToFloorId(Long toFloorId) {
        this.mToFloorId = toFloorId;
    }
}
