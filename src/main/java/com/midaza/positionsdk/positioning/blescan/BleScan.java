/*
 * Contract for a Bluetooth LE scanner: set it up, set listener and filter, start, stop and release
 * it.
 */
package com.midaza.positionsdk.positioning.blescan;

import android.content.Context;

public interface BleScan {
    boolean init(Context context);

    void setListener(OnBleScanResultListener listener);

    void setFilter(BleFilter filter);

    boolean start();

    boolean stop();

    boolean release();

}
