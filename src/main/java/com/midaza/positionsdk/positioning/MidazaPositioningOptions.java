/*
 * Holds positioning settings and, for each one, a flag recording whether its setter was called.
 * MidazaPositioning.addOpitions uses the flags to tell an explicit value from an untouched field,
 * and applies its own default only in the second case. Each setter stores the value and raises the
 * flag. Nothing clears a flag, so one object reused across calls keeps every value ever set on it.
 */
package com.midaza.positionsdk.positioning;

public class MidazaPositioningOptions {
    private int period;
    private int port;
    private int overdue;
    private String uuid;
    private int major;
    private int minor;
    /**
     * Read only when hasValidTime is true; otherwise the invalid-data timeout defaults to 5000 ms.
     */
    private int invalidTime;
    /**
     * Applied only when setUseCallback was called; otherwise MidazaPositioning keeps its previous
     * setting.
     */
    private boolean useCallback = false;
    /**
     * The flags let an explicit 0 still count: for example, setPort(0) makes addOpitions use port
     * 0 instead of 40000.
     */
    private boolean hasMajor = false;
    private boolean hasMinor = false;
    private boolean hasUUID = false;
    private boolean hasPeriod = false;
    private boolean hasValidTime = false;
    private boolean hasUseCallback = false;
    private boolean hasPort = false;
    private boolean hasOverdue = false;

    public MidazaPositioningOptions() {
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
        hasPeriod = true;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
        hasPort = true;
    }

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
        hasOverdue = true;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        hasUUID = true;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
        hasMajor = true;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
        hasMinor = true;
    }

    public int getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(int invalidTime) {
        // Raises hasValidTime, which addOpitions checks before it reads getInvalidTime.
        hasValidTime = true;
        this.invalidTime = invalidTime;
    }

    public boolean isUseCallback() {
        return useCallback;
    }

    public void setUseCallback(boolean useCallback) {
        hasUseCallback = true;
        this.useCallback = useCallback;
    }

    public boolean isHasMajor() {
        return hasMajor;
    }

    public boolean isHasMinor() {
        return hasMinor;
    }


    public boolean isHasPort() {
        return hasPort;
    }


    public boolean isHasUUID() {
        return hasUUID;
    }

    public boolean isHasPeriod() {
        return hasPeriod;
    }

    public boolean isHasOverdue() {
        return hasOverdue;
    }

    public boolean isHasValidTime() {
        return hasValidTime;
    }
    public boolean isHasUseCallback() {
        return hasUseCallback;
    }

}
