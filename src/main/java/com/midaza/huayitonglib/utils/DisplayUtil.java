/*
 * Converts dp to whole pixels using the system density.
 */
package com.midaza.huayitonglib.utils;

import android.content.res.Resources;

/**
 * dp 与 px 的换算，按系统屏幕密度
 */
public class DisplayUtil {

    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
