/*
 * A navigation item for a move between floors that holds only its category id and carries no
 * coordinates of its own.
 */
package com.midaza.huayitonglib.navi.onlineroute.navientity;

/**
 * 垂直连接（电梯、扶梯、楼梯），categoryId 为其类别
 */
public class ConnectionNaviData extends NaviData {

    private long mCategoryId;

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        this.mCategoryId = categoryId;
    }
}
