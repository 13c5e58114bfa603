/*
 * Callback receiving either a computed Position or an integer error code.
 */
package com.midaza.positionsdk.positioning.sup;

import com.midaza.positionsdk.positioning.Position;

public interface OnPositioningListener {
    void onSuccess(Position position);

    void onError(int errorCode);
}
