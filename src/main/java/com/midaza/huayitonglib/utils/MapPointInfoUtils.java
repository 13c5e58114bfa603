/*
 * Turns a JSON array text into a list of MapPointInfoBean objects with fastjson, matching JSON
 * keys to bean properties.
 */
package com.midaza.huayitonglib.utils;

import com.alibaba.fastjson.JSON;
import com.midaza.huayitonglib.db.entity.MapPointInfoBean;

import java.util.List;

/**
 * 点位数据解析
 */
public class MapPointInfoUtils {

    /**
     * 解析 SearchPoiInfo.json：点位数组 [{"name":..,"floorId":..,"x":..,"y":..}]，保持文件顺序
     */
    public static List<MapPointInfoBean> getSearchPoiData(String data) {
        return JSON.parseArray(data, MapPointInfoBean.class);
    }
}
