/*
 * Builds a beacon record from one reading by writing straight into fields inherited from
 * BeaconInfo. rssi is the only field with a setter, so it is the only value that can change
 * afterwards.
 */
package com.midaza.positionsdk.positioning.blescan.bean;

/**
 * An iBeacon seen by the scanner. Identity (uuid, major, minor) and ordering (strongest rssi
 * first) are BeaconInfo's.
 */
public class Beacon extends BeaconInfo {

    public Beacon(String uuid, int major, int minor, int measuredPower, int rssi, String macAddress) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
        this.macAddress = macAddress;
    }

    public String getProximityUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Since ordering follows rssi, changing it moves the beacon's position in any sort done
     * afterwards.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
