/*
 * Plain holder for one page of the hospital list: the total count, the last-page flag and this
 * page's MapDataBean entries, with getters and setters only.
 */
package com.midaza.huayitonglib.bean;

import java.util.List;

/**
 * 医院列表的一页: total 为入驻医院总数, lastPage 表示这一页是最后一页
 */
public class MapListDataBean {

    private int total;
    private boolean lastPage;
    private List<MapDataBean> datas;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public List<MapDataBean> getDatas() {
        return datas;
    }

    public void setDatas(List<MapDataBean> datas) {
        this.datas = datas;
    }
}
