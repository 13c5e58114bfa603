/*
 * Serializable record of one beacon's scan data plus its map placement and upload status. Identity
 * rests on uuid, major and minor, and natural ordering puts the strongest signal first.
 */
package com.midaza.positionsdk.positioning.blescan.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

public class BeaconInfo implements Serializable, Comparable<BeaconInfo> {
    public String uuid;
    public String name;
    public String macAddress;
    public int minor;
    public int major;
    public int rssi;
    public int measuredPower;
    public double distance;

    public long mapId;
    public long floorId;
    public boolean uploadSuccess;
    public double locationX;
    public double locationY;

    /**
     * No other field takes part, not even rssi or macAddress, and two null uuids count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BeaconInfo) {
            BeaconInfo info = (BeaconInfo) obj;
            if (TextUtils.equals(uuid, info.uuid)
                    && minor == info.minor
                    && major == info.major) {
                return true;
            }
        }
        return false;
    }

    /**
     * From the same uuid, major and minor as equals, so equal beacons hash alike.
     */
    @Override
    public int hashCode() {
        int result = uuid == null ? 0 : uuid.hashCode();
        result = 31 * result + major;
        return 31 * result + minor;
    }

    /**
     * Sorts by descending rssi. For -50 against -70 it returns -70 - (-50) = -20, so the -50
     * beacon comes first. Only rssi is compared, so two beacons that compare as 0 need not be
     * equal.
     */
    @Override
    public int compareTo(@NonNull BeaconInfo o) {
        return o.rssi - rssi;
    }
}
