/*
 * Callback that receives each batch of scanned beacons, or an integer error code for a failed
 * round.
 */
package com.midaza.positionsdk.positioning.blescan;

import com.midaza.positionsdk.positioning.blescan.bean.Beacon;

import java.util.List;

public interface OnBleScanResultListener {

    void onResult(List<Beacon> beacons);

    void onError(int error);
}
