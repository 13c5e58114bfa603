package com.midaza.huayitonglib.navi.showroute;

public interface PlanRouteListener {
    /**
     * 路线规划数据
     * @param data 返回的路线数据
     */
    boolean onSuccess(final Route data);

    /**
     * error is an int code; ErrorCode defines 1000 to 1002.
     */
    void onError(int error);
}
