/*
 * Searches the map points stored in the app's SearchPoiInfo.json asset by name. Each query call
 * reads the asset again and turns it into MapPointInfoBean objects through MapPointInfoUtils. It
 * then keeps the points whose name contains a keyword. Nothing is cached between calls, so every
 * search pays for the full load and parse. Both overloads catch any exception and return an empty
 * list instead.
 */
package com.midaza.huayitonglib.db.utils;

import android.content.Context;
import android.util.Log;

import com.midaza.huayitonglib.db.entity.MapPointInfoBean;
import com.midaza.huayitonglib.utils.FileUtils;
import com.midaza.huayitonglib.utils.MapPointInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从Assets文件下解析出匹配关键字的详细信息
 */

public class MapInfoSearchFromAssets {

    /**
     * 单个关键字的模糊搜索
     *
     * @param key 关键字
     * @return 名称包含关键字的点位列表，出错时为空列表
     */
    public static List<MapPointInfoBean> query(Context context, String key) {
        List<MapPointInfoBean> mList;
        try {
            double time1 = System.currentTimeMillis();
            // The result list is built inside the try, so if anything throws midway, the matches
            // gathered so far are dropped and the catch returns a new empty list.
            mList = new ArrayList<>();
            String searchPoiData = FileUtils.loadFromAssets(context, "SearchPoiInfo.json");
            List<MapPointInfoBean> mapPointInfoBeanList = MapPointInfoUtils.getSearchPoiData(searchPoiData);
            for (MapPointInfoBean mapPointInfoBean : mapPointInfoBeanList) {
                // String.contains is a case-sensitive substring test. An empty key therefore
                // matches every point. A null key throws NullPointerException, which ends in an
                // empty result.
                if (mapPointInfoBean.getName().contains(key)) {
                    mList.add(mapPointInfoBean);
                }
            }
            double time2 = System.currentTimeMillis();
            // The logged figure is wall-clock milliseconds covering the asset read, the parsing
            // and the filtering together.
            Log.i("ghw", "query: 单次模糊搜索共耗时：" + (time2 - time1));
        } catch (Exception e) {
            e.printStackTrace();
            mList = new ArrayList<>();
        }
        return mList;
    }

    /**
     * 多个关键字过滤搜索
     *
     * @param keyList 关键字列表
     * @return 名称包含任一关键字的点位列表（每匹配一个关键字添加一次），出错时为空列表
     */
    public static List<MapPointInfoBean> query(Context context, List<String> keyList) {
        List<MapPointInfoBean> list;
        try {

            double time1 = System.currentTimeMillis();
            list = new ArrayList<>();
            String searchPoiData = FileUtils.loadFromAssets(context, "SearchPoiInfo.json");
            List<MapPointInfoBean> mapPointInfoBeanList = MapPointInfoUtils.getSearchPoiData(searchPoiData);
            for (MapPointInfoBean mapPointInfoBean : mapPointInfoBeanList) {
                // Keys are not deduplicated per point. A point named 取药窗口 searched with keys 取药
                // and 窗口 is added twice, once for each matching key, in key order.
                for (int i = 0; i < keyList.size(); i++) {
                    //开始匹配
                    if (mapPointInfoBean.getName().contains(keyList.get(i))) {
                        list.add(mapPointInfoBean);
                    }
                }
            }

            double time2 = System.currentTimeMillis();
            Log.i("ghw", "query: 多关键字模糊搜索共耗时：" + (time2 - time1));

        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }


}
