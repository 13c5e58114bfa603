// Stand-in for the Mapbox Android SDK (renderer not available here): Mapbox keeps the application
// context and the access token it is given.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox INSTANCE;
    private Context mContext;
    private String mAccessToken;

    private Mapbox(Context context, String accessToken) {
        mContext = context;
        mAccessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (INSTANCE == null) {
            INSTANCE = new Mapbox(context.getApplicationContext(), accessToken);
        } else {
            INSTANCE.mAccessToken = accessToken;
        }
        return INSTANCE;
    }

    /**
     * Null until getInstance has run.
     */
    public static Context getApplicationContext() {
        return INSTANCE == null ? null : INSTANCE.mContext;
    }
}
