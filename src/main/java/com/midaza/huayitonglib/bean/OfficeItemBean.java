/*
 * Immutable pair of a quick-entry title and its icon URL, both fixed at construction with no
 * setters.
 */
package com.midaza.huayitonglib.bean;

/**
 * 搜索前界面快捷入口的一项：名称和图标地址
 */
public class OfficeItemBean {
    private String title;
    private String iconUrl;

    public OfficeItemBean(String title, String iconUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
