/*
 * Mutable holder for the top banner: its text, its kind and whether the text should be used.
 */
package com.midaza.huayitonglib.navi.showroute;

public class TopInfoBean {
    /**
     * The four kinds a banner can have. type starts at 0, which matches none of them until setType
     * is called.
     */
    public static final int TYPE_DIANTI = 1;
    public static final int TYPE_FUTI = 2;
    public static final int TYPE_LOUTI = 3;
    public static final int TYPE_NONE = 4;
    private String topInfo; // top要显示的文字提示
    private int type; // 类型，区分电梯，扶梯，楼梯，无
    /**
     * Defaults to true, so the text counts as used unless it is turned off.
     */
    private boolean useInfo=true; // 是否使用topinfo

    public String getTopInfo() {
        return topInfo;
    }

    public void setTopInfo(String topInfo) {
        this.topInfo = topInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUseInfo() {
        return useInfo;
    }

    public void setUseInfo(boolean useInfo) {
        this.useInfo = useInfo;
    }
}
