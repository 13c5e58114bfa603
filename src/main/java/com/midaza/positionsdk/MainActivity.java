/*
 * Wires the positioning and orientation singletons into a one-screen demo. onCreate configures
 * positioning first, then orientation, then binds the views, so the buttons only start work that
 * setup has already prepared. Positioning results and error codes are logged and written into the
 * result TextView. Both go through runOnUiThread because MidazaPositioning calls its listeners
 * from its own result thread.
 */
package com.midaza.positionsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.midaza.globefish.R;
import com.midaza.positionsdk.positioning.MidazaPositioning;
import com.midaza.positionsdk.positioning.MidazaPositioningOptions;
import com.midaza.positionsdk.positioning.Position;
import com.midaza.positionsdk.positioning.orientation.Orientation;
import com.midaza.positionsdk.positioning.orientation.OrientationResultListener;
import com.midaza.positionsdk.positioning.sup.OnPositioningListener;

/**
 * Demo screen: sets up positioning and orientation when created, starts each from a button, and
 * releases both when destroyed.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    private TextView mInfoTv;
    /**
     * Held so that onDestroy can pass this same instance to unregisterListener.
     */
    private OrientationResultListener mOrientationResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positioning);
        init();
        initOrientation();
        initView();
    }

    private void initOrientation() {
        Orientation.get().init(this, 500);
        Orientation.get().registerListener(mOrientationResultListener = new OrientationResultListener() {
            @Override
            public void onResult(double orientation) {
                Log.d(TAG, "onResult: " + orientation);
            }
        });
    }

    private void initView() {
        findViewById(R.id.bible).setOnClickListener(this);
        findViewById(R.id.orientation).setOnClickListener(this);
        mInfoTv = (TextView) findViewById(R.id.tv_result_info);
    }


    private void init() {
        MidazaPositioning.get().init(this);
        MidazaPositioningOptions options = new MidazaPositioningOptions();
        // With these options MidazaPositioning uses 2000 as the request overdue, 1000 as the scan
        // period and 40270 as the port. Invalid time, major, minor and UUID are left unset, so
        // they fall back to its defaults, for example a 5000 ms invalid-data timeout.
        options.setOverdue(2000);
        options.setPeriod(1000);
        options.setPort(40270);
        // Without this call, MidazaPositioning keeps mUseCallback false and never calls the
        // listener registered below.
        options.setUseCallback(true);
        // addOpitions throws unless MidazaPositioning.init has already run.
        MidazaPositioning.get().addOpitions(options);
        MidazaPositioning.get().registerListener(new OnPositioningListener() {
            @Override
            public void onSuccess(final Position position) {
                Log.d(TAG, "onSuccess: " + position.toString());
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, because Android only allows a view to be changed
                        // from the thread that created it.
                        mInfoTv.setText(position == null ? "" : position.toString());
                    }
                });
            }

            @Override
            public void onError(final int code) {
                Log.d(TAG, "onError: " + code);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the raw numeric code, for example ErrorCode.ERROR_CODE_NETWORK
                        // when a request fails, or ERROR_CODE_DATA_INVALID when a reply has an
                        // empty floor id and x equal to 0.
                        mInfoTv.setText("" + code);
                    }
                });
            }
        });
    }

    public void bleLbs() {
        // Returns false without scanning if MidazaPositioning.init has not run; the result is
        // ignored here.
        MidazaPositioning.get().startBlePosition();
    }

    private void orientation() {
        Orientation.get().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orientation:
                orientation();
                break;
            case R.id.bible:
                bleLbs();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release also stops the gyroscope that init started, and quits the result thread when
        // both the scanner and the request release successfully.
        MidazaPositioning.get().release();
        Orientation.get().stop();
        Orientation.get().unregisterListener(mOrientationResultListener);
    }
}
