/*
 * Top and bottom display text, a message to speak and an action state.
 */
package com.midaza.huayitonglib.navi.showroute;

import com.midaza.huayitonglib.navi.entity.ActionState;

public class Info2Show {
    public String topInfo;
    public String bottomInfo;
    public String msgSpeak;
    public ActionState state;
}
