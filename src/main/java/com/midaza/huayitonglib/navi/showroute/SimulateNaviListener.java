/*
 * Callbacks for simulated navigation: start, finish, pause, resume and error events, progress
 * info, spoken and preview text, top and bottom banners, action states and floor switching.
 */
package com.midaza.huayitonglib.navi.showroute;

import com.midaza.huayitonglib.navi.entity.ActionState;

public interface SimulateNaviListener {
    /** 开始模拟导航 */
    void onStart(String message);
    /** 结束模拟导航 */
    void onFinish();
    /** 暂停模拟导航 */
    void onPause();
    /** 恢复模拟导航 */
    void onResume();
    /** 模拟导航信息 */
    void onInfo(Info2Show info2Show);

    void onSpeak(String message);

    void onPre(String message);

    void onError();

    void onInterrupted();

    void onActionState(ActionState state);
    void onBottomInfo(String information);
    void onTopInfo(TopInfoBean info);

    boolean onSwitchFloor(String floor2Switch);

}
