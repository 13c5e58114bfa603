/*
 * Fixed set of next actions, each holding display text that toString returns in place of the
 * constant name. NavigateManager picks one per segment from its turn angle or from a floor change.
 */
package com.midaza.huayitonglib.navi.entity;

/**
 * 导航动作：到达下一个节点后要做的动作，toString 给出提示和语音里插入的文字
 * (直行12米后右转, 前方8m左转)。
 */
public enum ActionState {
    // 下一段直行，updatePartInfo 不为它设动作时保持这个值
    ACTION_STRAIGHT("继续直行"),
    ACTION_ARRIVE("到达终点"),
    ACTION_TURN_LEFT("左转"),
    ACTION_TURN_RIGHT("右转"),
    ACTION_FRONT_LEFT("向左前方转"),
    ACTION_FRONT_RIGHT("向右前方转"),
    ACTION_BACK_LEFT("向左后方转"),
    ACTION_BACK_RIGHT("向右后方转"),
    CHANGE_FLOOR("换层");

    private final String mName;

    ActionState(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
