/*
 * Reads the device gyroscope and turns each reading into a moving-or-still decision for registered
 * listeners. One shared instance is handed out by get(). init must run first, since it creates the
 * listener list and looks up the sensor; startWorking then subscribes the inner sensor callback.
 * Every sensor event passes the raw values to listeners, compares their magnitude with a fixed
 * threshold, stores the outcome for isMove and then passes that outcome to listeners. stopWorking
 * unsubscribes the callback and leaves the listener list as it is.
 */
package com.midaza.positionsdk.positioning.blescan.gyroscope;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.midaza.positionsdk.positioning.utils.CLog;

import java.util.ArrayList;
import java.util.List;

public class GyroscopeManager implements Gyroscope{

    public static final String TAG = GyroscopeManager.class.getSimpleName();
    /**
     * Threshold on the magnitude of the reading: values 0.3, 0.3 and 0.2 give sqrt(0.22) ≈ 0.469,
     * below 0.48, so the device counts as still.
     */
    private static final double BASE = 0.48;

    private static GyroscopeManager sInstance;

    private boolean mInitialized = false;

    private SensorManager mSensorManager;
    private Sensor mGyrSensor;

    private boolean mIsMoving = false;

    private List<OnMoveListener> mListeners;

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float[] values = sensorEvent.values;
            // Raw values reach listeners before the moved flag, and both go out on every event,
            // not only when the state changes.
            notifyResult(values);
            notifyMoved(moved(values));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            CLog.i(TAG, "onAccuracyChanged: ");
        }

        private boolean moved(float[] values) {
            boolean result = false;

            float sum = 0;
            for (float value : values) {
                sum += value * value;
            }
            if (Math.sqrt(sum) >= BASE) {
                result = true;
                mIsMoving = true;
            } else {
                mIsMoving = false;
            }
            return result;
        }
    };

    private GyroscopeManager() {

    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two racing
     * threads from each building one.
     */
    public static GyroscopeManager get() {
        if (sInstance == null) {
            synchronized (GyroscopeManager.class) {
                if (sInstance == null) {
                    sInstance = new GyroscopeManager();
                }
            }
        }
        return sInstance;
    }
    @Override
    public void init(Context context) {
        CLog.i(TAG, "init: ");
        // A fresh list is made on each call, so running init again drops every registered
        // listener; registerListener and the notify methods need init to have run, as the list is
        // null until then.
        mListeners = new ArrayList<>();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mGyrSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mInitialized = true;

    }

    @Override
    public boolean registerListener(OnMoveListener listener) {
        // Returns false for a listener already present, so each listener is notified once per
        // event.
        return mListeners.contains(listener) ? false : mListeners.add(listener);
    }

    @Override
    public void unregisterLisener(OnMoveListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void startWorking() {
        if (!mInitialized) {
            CLog.w(TAG, "startWorking: 未初始化，开始工作失败");
            return;
        }
        CLog.d(TAG, "startWorking: 开始工作");
        // Subscribes the inner callback at the game-rate delay; events keep arriving until
        // stopWorking unregisters it.
        mSensorManager.registerListener(mSensorEventListener, mGyrSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void stopWorking() {
        CLog.d(TAG, "stopWorking: ");
        if (mInitialized) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public boolean isMove() {
        CLog.d(TAG, "isMove: " + mIsMoving);
        // Before init the answer is always true, so callers see an uninitialized detector as
        // moving.
        return mInitialized ? mIsMoving : true;
    }
    private void notifyResult(float[] values) {
        for (OnMoveListener listener : mListeners) {
            if (listener != null) {
                listener.onResult(values);
            }
        }
    }
    private void notifyMoved(boolean result) {
        for (OnMoveListener listener : mListeners) {
            if (listener != null) {
                listener.onMove(result);
            }
        }
    }

}
