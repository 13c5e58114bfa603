/*
 * Holds scan-filter settings, starting from the defaults below. Each setter replaces one value
 * without checking it, so a filter can be adjusted field by field before use.
 */
package com.midaza.positionsdk.positioning.blescan;

/**
 * Which beacons a scan period keeps: the uuid, and major/minor unless -10000; period is the
 * length of one scan period in ms.
 */
public class BleFilter {
    private String uuid = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    /**
     * -10000 lies outside the 0–65535 range of an iBeacon major or minor, so it cannot match a
     * real value.
     */
    private int major = -10000;
    private int minor = -10000;
    private int period = 1000;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
