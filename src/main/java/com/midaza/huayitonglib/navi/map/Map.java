package com.midaza.huayitonglib.navi.map;

import android.graphics.Bitmap;

/**
 * 地图回调接口
 */
public interface Map<T, K, G> {
    /**
     * 设置地图API
     *
     * @param mapEngine
     */
    void setMapEngine(T mapEngine);

    /**
     * 画线
     *
     * @param layer
     * @param id    id
     * @param data  数据
     * @param color 颜色
     */
    void drawLine(K layer, String id, String data, String color);

    /**
     * 画线
     *
     * @param layer
     * @param id    id
     * @param data  数据
     * @param color 颜色
     * @param width 宽度
     */
    void drawLine(K layer, String id, String data, String color, String width);

    /**
     * 画线
     *
     * @param layer
     * @param id    id
     * @param data  数据
     * @param color 颜色
     * @param width 宽度
     */
    void drawLine(K layer, String id, String data, String color, int width);

    /**
     * 画图片
     *
     * @param layer
     * @param x         图片的X位置
     * @param y         图片的Y位置
     * @param gradient  渐变色
     * @param id        图片唯一标识
     * @param sourceId  资源ID
     */
    void drawImage(K layer, String sourceId, String id, String x, String y, String gradient);

    /**
     *  画图片
     * @param lineId
     * @param imageKey
     * @param angle
     * @param tolarance
     * @param arg
     */
    void drawImage(String lineId, String angle, String imageKey, String tolarance, G... arg);

    /**
     *  画图片
     * @param lineId
     * @param angle
     * @param imageKey
     * @param tolarance
     * @param imageSize
     * @param arg
     */
    void drawImage(String lineId, String angle, String imageKey, String tolarance, String imageSize, G... arg);

    /**
     * 加入图标资源
     * @param imageKey
     * @param bitmap
     */
    void addImageSource(String imageKey, Bitmap bitmap);

    /**
     * 画图片
     * @param layer
     * @param sourceId  资源ID
     * @param id    图片唯一标识
     * @param x         图片的X位置
     * @param y         图片的Y位置
     */
    void drawImage(K layer, String sourceId, String id, String x, String y);
}
