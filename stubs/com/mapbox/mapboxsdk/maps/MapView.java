// Stand-in for the Mapbox Android SDK (renderer not available here): MapView, an empty FrameLayout that
// owns one MapboxMap and hands it to getMapAsync callbacks on the main looper. It draws nothing; the
// lifecycle methods do nothing, except that onDestroy drops a map-ready callback not yet run.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private MapboxMap mMapboxMap;
    private Handler mHandler;
    private boolean mDestroyed;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMapboxMap = new MapboxMap(this);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The callback runs later on the main looper (as with the real map), never inside this call;
     * not after onDestroy.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && callback != null) {
                    callback.onMapReady(mMapboxMap);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
