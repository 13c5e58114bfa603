package com.midaza.huayitonglib;

import android.app.Application;

public class App extends Application {

    /**
     * Runs once per process start; the database initializes before the speech SDK.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initDataBase();
        initSpeechSDK();
    }

    private void initDataBase() {
    }

    private void initSpeechSDK() {
    }
}
