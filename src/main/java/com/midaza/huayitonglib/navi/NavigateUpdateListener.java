/*
 * Callback that receives a NaviInfo on each real-time navigation update.
 */
package com.midaza.huayitonglib.navi;

import com.midaza.huayitonglib.navi.entity.NaviInfo;

public interface NavigateUpdateListener {
    //实时导航监听器
    void onNavigateUpdate(NaviInfo naviInfo);
}
