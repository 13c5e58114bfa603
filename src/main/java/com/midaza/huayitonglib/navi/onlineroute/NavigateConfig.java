/*
 * Holds a static, mutable mode flag that starts as MODE_CALC_NET.
 */
package com.midaza.huayitonglib.navi.onlineroute;

public class NavigateConfig {

    public static final int MODE_CALC_NET = 1000;

    public static final int MODE_CALC_LOCAL = 1001;

    public static int mode = MODE_CALC_NET;
}
