/*
 * Plain holder for the hospital-list response, pairing the status code with the page payload in a
 * MapListDataBean, with getters and setters only.
 */
package com.midaza.huayitonglib.bean;

/**
 * 医院列表接口的返回: code 为 200 时 data 里是这一页的医院
 */
public class HospitalNaviBean {

    private int code;
    private MapListDataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MapListDataBean getData() {
        return data;
    }

    public void setData(MapListDataBean data) {
        this.data = data;
    }
}
