/*
 * Callback through which Orientation periodically pushes the current heading.
 */
package com.midaza.positionsdk.positioning.orientation;

public interface OrientationResultListener {
    /**
     * 当计算出方位角时，会回调此方法
     * @param orientation
     *      方位角
     */
    public void onResult(double orientation);
}
