/*
 * Contract for an orientation source: init with a Context and a notification period, add or remove
 * result listeners, start and stop sensing, and read the current degree value.
 */
package com.midaza.positionsdk.positioning.orientation;

import android.content.Context;

public interface IOrientation {
    /**
     * 初始化，必须
     *
     * @param context
     * @param period  通知方位角结果的周期（毫秒）
     */
    public void init(Context context, int period);

    public void registerListener(OrientationResultListener orientationResultListener);

    public void unregisterListener(OrientationResultListener orientationResultListener);

    public void start();

    public void stop();

    public double getCurrentDegree();
}
