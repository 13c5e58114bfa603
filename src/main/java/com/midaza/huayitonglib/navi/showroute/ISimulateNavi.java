/*
 * Contract for simulated navigation on a map engine of type T: start, pause, resume, stop, query
 * state or idleness, scroll now or after a delay, draw a rule, and notify registered listeners.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.Context;

public interface ISimulateNavi<T> {
    void init(Context context, T mapEngine, int id);

    /**
     * 开始模拟导航
     */
    void startSimulateNavi();

    SimulateNaviState getState();

    boolean isIdle();

    void scroll();

    void scroll(int delayTime);

    void drawRule();

    /**
     * 暂停模拟导航
     */
    void pasueSimulateNavi();

    /**
     * 恢复模拟导航
     */
    void resumeSimulateNavi();

    /**
     * 结束模拟导航
     */
    void stopSimulateNavi();

    /**
     * 注册模拟导航监听器
     */
    void registerSimulateNaviListener(SimulateNaviListener listener);

    void unregisterSimulateNaviListener(SimulateNaviListener listener);
}
