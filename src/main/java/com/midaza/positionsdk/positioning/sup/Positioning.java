/*
 * Contract for a positioning service: initialise with a Context, add options, start and stop BLE
 * positioning, register listeners for results or errors, stop, release, and read the latest
 * Position.
 */
package com.midaza.positionsdk.positioning.sup;

import android.content.Context;

import com.midaza.positionsdk.positioning.MidazaPositioningOptions;
import com.midaza.positionsdk.positioning.Position;

public interface Positioning {


    void init(Context context);

    void addOpitions(MidazaPositioningOptions midazaPositioningOptions);

    boolean startBlePosition();

    boolean stopBlePositioning();


    boolean registerListener(OnPositioningListener onPositioningListener);

    void unRegisterListener(OnPositioningListener onPositioningListener);

    boolean stop();

    boolean release();

    Position getResult();
}
