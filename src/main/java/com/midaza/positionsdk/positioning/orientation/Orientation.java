/*
 * Computes a heading from the accelerometer and magnetometer and pushes it to listeners on a fixed
 * period. Sensor callbacks store the latest reading of each sensor and recompute mDegree.
 * Separately, a Handler message chain started by start() sends the current value to each
 * registered listener every mPeriod milliseconds. The single shared instance needs init before
 * start or stop, because both use the SensorManager that init resolves.
 */
package com.midaza.positionsdk.positioning.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.midaza.positionsdk.positioning.utils.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 方位角计算的管理类
 */
public class Orientation implements IOrientation {
    public static final String TAG = Orientation.class.getSimpleName();

    /**
     * Notification period in milliseconds, used until init supplies another.
     */
    public static final int DEFAULT_PERIOD = 500;
    public static final int MSG_ORIENTATION_RESULT = 1000;

    private static Orientation sInstance;

    /**
     * Registered listeners; registerListener keeps entries unique, and notifyResult walks them on
     * the handler's thread.
     */
    private List<OrientationResultListener> mListeners = new ArrayList<OrientationResultListener>();
    private SensorManager mSensorManager;
    private Sensor mAcceleSensor;
    private Sensor mMagSensor;

    private int mPeriod = DEFAULT_PERIOD;

    /**
     * Scratch buffers reused on every computation: rm receives the 3x3 rotation matrix, values the
     * azimuth, pitch and roll from getOrientation.
     */
    private float[] rm = new float[9];
    private float[] values = new float[3];
    /**
     * Latest accelerometer and magnetometer readings; each stays null until its sensor first
     * reports, and handleResult waits for both.
     */
    private float[] gravity = null;
    private float[] geomagnetic = null;
    /**
     * Last computed heading within [0, 360); it remains 0.0 until the first successful
     * computation.
     */
    private double mDegree;

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading from either sensor triggers a fresh computation paired with the other
            // sensor's latest value.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER: // 加速度传感器
                    gravity = event.values;
                    handleResult();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:    // 磁场传感器
                    geomagnetic = event.values;
                    handleResult();
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private Orientation() {
    }

    /**
     * Creates the shared instance once; the second check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static Orientation get() {
        if (sInstance == null) {
            synchronized (Orientation.class) {
                if (sInstance == null) {
                    sInstance = new Orientation();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context, int period) {
        // Looks up the default accelerometer and magnetometer, which start() registers for.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAcceleSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);    // 加速度传感器
        mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);   // 磁场传感器
        // A new period takes effect at the next rescheduling of the handler chain.
        mPeriod = period;
    }

    @Override
    public void registerListener(OrientationResultListener orientationResultListener) {
        if (!mListeners.contains(orientationResultListener)) {
            mListeners.add(orientationResultListener);
        }
    }

    @Override
    public void unregisterListener(OrientationResultListener orientationResultListener) {
        if (mListeners.contains(orientationResultListener)) {
            mListeners.remove(orientationResultListener);
        }
    }

    @Override
    public void start() {
        // Both sensors share one callback, where the event's sensor type selects which reading is
        // updated.
        mSensorManager.registerListener(mSensorEventListener, mAcceleSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mSensorEventListener, mMagSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Starts a self-rescheduling message chain; a pending one is dropped first, so a second
        // start keeps one chain, and stop ends it.
        mHandler.removeMessages(MSG_ORIENTATION_RESULT);
        mHandler.sendEmptyMessage(MSG_ORIENTATION_RESULT);
    }

    @Override
    public void stop() {
        // Unregisters the callback from every sensor and ends the notification chain; mDegree
        // keeps its last value.
        mSensorManager.unregisterListener(mSensorEventListener);
        mHandler.removeMessages(MSG_ORIENTATION_RESULT);
    }

    @Override
    public double getCurrentDegree() {
        // Returns the last successful result, which stays unchanged when the rotation matrix
        // cannot be computed.
        return mDegree;
    }

    /**
     * 根据传感器的返回结果，计算出方位角
     */
    private void handleResult() {
        if (gravity != null && geomagnetic != null) {
            // On failure nothing is updated, so listeners keep receiving the previous heading.
            boolean isSuccess = SensorManager.getRotationMatrix(rm, null, gravity,
                    geomagnetic);  //利用磁场变化的矩阵来获得方向信息（旋转矩阵）
            if (isSuccess) {
                SensorManager.getOrientation(rm, values);
                // getOrientation gives the azimuth in radians within -pi..pi; the following steps
                // yield 360 minus the azimuth, wrapped into [0, 360). Example: 30 stays 30,
                // becomes 90-30=60, then 60-90=-30, plus 360 gives 330. For -90: 270, then -180 →
                // 180, then 90.
                mDegree = Math.toDegrees(values[0]);
                if (mDegree < 0)
                    mDegree += 360;
                //map east up      0 to -90 right
                mDegree = 90 - mDegree;
                if (mDegree < 0)
                    mDegree += 360;
                //map 90 to 0 ,270 to 180
                mDegree = mDegree - 90;
                if (mDegree < 0)
                    mDegree += 360;
                CLog.d(TAG, "计算出来的方位角 2 ＝" + mDegree + "   " + values[0]);
            }

        }
    }

    /**
     * 定时把当前方位角通知给调用者
     */
    private void notifyResult() {
        // Delivers the same current value to each non-null listener on every tick, whether or not
        // it changed.
        for (OrientationResultListener l : mListeners) {
            if (l != null) {
                l.onResult(mDegree);
            }
        }
    }

    /**
     * Field initialisers run in the constructor, so this Handler uses the looper of the thread
     * that first calls get(), and notifications arrive on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ORIENTATION_RESULT) {
                // The next tick is queued before notifying, so each handled message schedules
                // exactly one more, mPeriod ms later, until stop removes it.
                mHandler.sendEmptyMessageDelayed(MSG_ORIENTATION_RESULT, mPeriod);
                notifyResult();
            }
        }
    };
}
