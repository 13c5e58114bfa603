/*
 * Cleans a batch of scanned beacons. It copies the batch into one shared list, drops entries that
 * do not match an optional filter, merges duplicates and sorts the rest by Beacon's natural order.
 * Both entry points are synchronized on the class, so batches are processed one at a time, and
 * every call returns that same list.
 */
package com.midaza.positionsdk.positioning.blescan.utils;

import android.text.TextUtils;

import com.midaza.positionsdk.positioning.blescan.BleFilter;
import com.midaza.positionsdk.positioning.blescan.bean.Beacon;
import com.midaza.positionsdk.positioning.utils.CLog;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class HandleUtils {

    public static final String TAG = HandleUtils.class.getSimpleName();

    /**
     * Reused by every call, so a list returned earlier is cleared and refilled by the next call;
     * callers who keep results must copy them.
     */
    public static List<Beacon> mBeacons = new Vector<>();

    public synchronized static List<Beacon> handleResult(List<Beacon> rawData) {
        return handleResult(rawData, null);
    }
    public synchronized static List<Beacon> handleResult(List<Beacon> rawData, BleFilter bleFilter) {
        if (!mBeacons.isEmpty()) {
            mBeacons.clear();
        }
        mBeacons.addAll(rawData);
        filter(mBeacons, bleFilter);
        duplicate(mBeacons);
        sort(mBeacons);
        return mBeacons;
    }

    private static void filter(List<Beacon> rawData, BleFilter bleFilter) {
        CLog.d(TAG, "filter: origin size " + rawData.size());
        if (bleFilter != null) {
            for (int i = 0; i < rawData.size(); i++) {
                Beacon beacon = rawData.get(i);
                // With a filter, the UUID must always match; TextUtils.equals treats two nulls as
                // equal.
                if (!TextUtils.equals(beacon.getProximityUUID(), bleFilter.getUuid())) {
                    rawData.remove(beacon);
                    // Stepping back after a removal revisits the same index, which now holds the
                    // next beacon.
                    i--;
                    continue;
                }
                // -10000 means the field is not filtered
                if (bleFilter.getMajor() != -10000) {
                    if (beacon.getMajor() != bleFilter.getMajor()) {
                        rawData.remove(beacon);
                        i--;
                        continue;
                    }
                }

                if (bleFilter.getMinor() != -10000) {
                    if (beacon.getMinor() != bleFilter.getMinor()) {
                        rawData.remove(beacon);
                        i--;
                        continue;
                    }
                }
            }
            CLog.d(TAG, "filter: after size " + rawData.size());
        }

    }

    private static void sort(List<Beacon> rawData) {
        CLog.i(TAG, "sort: ");
        if (rawData.size() > 1) {
            Collections.sort(rawData);
        }
    }

    /**
     * Beacons equal by equals are merged into the first one, averaging RSSI with integer division:
     * -60 and -71 give -131/2 = -65. A third copy is averaged with that result, so -60, -70 and
     * -80 give -65, then -72.
     */
    private static void duplicate(List<Beacon> data) {
        for (int i = 0; i < data.size(); i++) {
            Beacon temp = data.get(i);

            for (int j = i + 1; j < data.size(); j++) {
                Beacon node = data.get(j);

                if (temp.equals(node)) {
                    int trssi = (temp.getRssi() + node.getRssi()) / 2;
                    temp.setRssi(trssi);
                    data.remove(j);
                    j--;
                }
            }
        }
    }
}
