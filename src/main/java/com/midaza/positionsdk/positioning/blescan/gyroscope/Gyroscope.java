/*
 * Contract for a motion detector that is initialized, notifies registered listeners, starts and
 * stops sensing, and reports movement.
 */
package com.midaza.positionsdk.positioning.blescan.gyroscope;

import android.content.Context;

public interface Gyroscope {
    void init(Context context);
    boolean registerListener(OnMoveListener listener);
    void unregisterLisener(OnMoveListener listener);
    void startWorking();
    void stopWorking();
    boolean isMove();
}
