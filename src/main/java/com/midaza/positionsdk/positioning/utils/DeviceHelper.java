/*
 * Supplies a device identifier and a cached helper holding the application Context. getDeviceId
 * derives a UUID from the Android ID and the build serial. When the Android ID equals one fixed
 * value, it instead uses a random UUID generated once and persisted in the "sdk_uuid" preferences,
 * so later calls return the same id.
 */
package com.midaza.positionsdk.positioning.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息
 * @hide
 */
public class DeviceHelper {

    private static DeviceHelper deviceHelper;
    private static SharedPreferences mSharedPreferences;
    private Context context;
    private static SharedPreferences.Editor mEditor;

    private DeviceHelper(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Keeps the first helper created; later calls return it whatever Context is passed, and a null
     * Context before any creation returns null.
     */
    public static DeviceHelper getInstance(Context context) {
        if (deviceHelper == null && context != null) {
            deviceHelper = new DeviceHelper(context);
        }
        return deviceHelper;
    }

    /**
     * 获取设备唯一标识
     */
    public static String getDeviceId(Context context) {
        String deviceUuid = null;
        String deviceID = null;
        if (TextUtils.isEmpty(deviceUuid)) {
            if (deviceID == null || deviceID.equals("000000000000000") || deviceID.startsWith("[B@")) {

                String serialNumber = Build.SERIAL;
                String androidId = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                // The Android ID hash fills the high 64 bits (sign-extended from int) and the
                // serial hash the low 64 bits, so the same ID and serial always give the same
                // UUID.
                UUID uuid = new UUID(androidId.hashCode(), serialNumber.hashCode());
                deviceUuid = uuid.toString();
                if (TextUtils.isEmpty(deviceUuid) || androidId.equals("9774d56d682e549c")) {
                    // Preferences and editor are cached in static fields and reused across calls.
                    if (mSharedPreferences == null) {
                        mSharedPreferences = context.getSharedPreferences(
                                "sdk_uuid", Context.MODE_PRIVATE);
                    }
                    if (mEditor == null) {
                        mEditor = mSharedPreferences.edit();
                    }
                    // The flag records that a random id was stored: the first call generates and
                    // stores one, and later calls read it back. apply writes to disk in the
                    // background, but the in-memory values are visible to later reads at once.
                    if (mSharedPreferences.getBoolean("hasGetDeviceId", false)) {
                        deviceUuid = mSharedPreferences.getString("deviceId", "00000000-5d1e-a3e3-ffff-ffff8ce78d75");
                    } else {
                        deviceUuid = UUID.randomUUID().toString();
                        mEditor.putBoolean("hasGetDeviceId", true);
                        mEditor.putString("deviceId", deviceUuid);
                        mEditor.apply();
                    }
                }

            }
        }
        return deviceUuid;
    }


}
