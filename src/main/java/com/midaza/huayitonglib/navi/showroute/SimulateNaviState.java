package com.midaza.huayitonglib.navi.showroute;

/**
 * The three states of simulated navigation, each with a description that getDesc returns.
 */
public enum SimulateNaviState {
    /** 空闲 */
    IDLE("模拟导航-闲置中"),
    /** 暂停 */
    PAUSE("模拟导航-暂停中"),
    /** 工作 */
    WORKING("模拟导航-工作中");

    private String desc;

    SimulateNaviState(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
