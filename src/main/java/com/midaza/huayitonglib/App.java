/*
 * Sets up process-wide services at application start: the map SDK first, then the database
 * connection manager, then the map point data.
 */
package com.midaza.huayitonglib;

import android.app.Application;

import com.mapbox.mapboxsdk.Mapbox;

import com.midaza.huayitonglib.db.bridge.DbConnectionManager;
import com.midaza.huayitonglib.db.bridge.MapPointInfoDbManager2;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 地图 SDK 先于任何界面初始化 (NaviFragment 用 Mapbox.getApplicationContext())
        Mapbox.getInstance(this, "");
        initDataBase();
        initSpeechSDK();
    }

    private void initDataBase() {
        DbConnectionManager.get().init(this);
        // Runs in onCreate on the main thread, so it finishes before any activity is created.
        MapPointInfoDbManager2.get().insertAllData(this);
    }

    private void initSpeechSDK() {
    }
}
