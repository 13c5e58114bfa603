/*
 * Callbacks receiving each raw gyroscope reading and the derived moving-or-still flag.
 */
package com.midaza.positionsdk.positioning.blescan.gyroscope;

public interface OnMoveListener {
    void onResult(float[] values);

    void onMove(boolean isMoved);
}
