/*
 * Callback with a boolean-returning success hook and a void error hook.
 */
package com.midaza.huayitonglib.navi.onlineroute;

public interface PlanRouteListener {

    /**
     * 成功
     */
    boolean onSuccess();

    /**
     * 出现异常
     */
    void onError();

}
