/*
 * Shared wrapper around the connectivity and Wi-Fi system services. init stores the Context and
 * the ConnectivityManager, which the other methods use, so it must run first.
 */
package com.midaza.positionsdk.positioning.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkManager {
    public static final String TAG = NetWorkManager.class.getSimpleName();

    private ConnectivityManager mConnectivityManager;

    private static NetWorkManager sInstance;
    private Context mContext;

    private NetWorkManager() {
    }

    /**
     * Creates the shared instance lazily on first call, without locking.
     */
    public static NetWorkManager get() {
        if (sInstance == null) {
            sInstance = new NetWorkManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The Context is kept for the Wi-Fi service lookup in getMacAdress.
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //    检测当前是否有网络
    public void checkNetworkAvailable(Context context) {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives no info at all.
        boolean isAvailable = info != null && info.isAvailable();
    }
//    判断是否为Wifi连接状态
    public void isWifiConnected(){
        NetworkInfo wifiNetInfo= mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
//    获得mac地址
    public String getMacAdress(){
        // Reads the MAC address from the current Wi-Fi connection info, using the Context given to
        // init.
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAdress=wifiInfo.getMacAddress();
        return macAdress;
    }

}
