package com.midaza.huayitonglib.utils;

import org.json.JSONObject;

/**
 * 库内共享的常量与缓存
 */
public class Constant {
    /**
     * 搜索前界面的数据（hisFrequentDtoList、hospitalGuideRealDtoList），第一次请求成功后缓存在这里；
     * MapActivity 打开一家医院时清空。
     */
    public static JSONObject SEARCH_SHOW_DATA = null;
}
