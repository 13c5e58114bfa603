/*
 * Runs a periodic Bluetooth LE scan and delivers batched beacon results to one listener. The
 * single instance from get() must have init called first, which builds the buffer, handler and
 * state receiver. start() begins a platform LE scan whose callback appends parsed beacons to a
 * shared Vector. Every filter period the handler drains that buffer through HandleUtils and
 * reports either a result or an error. Repeated empty rounds restart the scan, and the Bluetooth
 * state receiver stops or restarts it according to mSwitch.
 */
package com.midaza.positionsdk.positioning.blescan.blueadapter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.midaza.positionsdk.positioning.blescan.BleFilter;
import com.midaza.positionsdk.positioning.blescan.BleScan;
import com.midaza.positionsdk.positioning.blescan.OnBleScanResultListener;
import com.midaza.positionsdk.positioning.blescan.bean.Beacon;
import com.midaza.positionsdk.positioning.blescan.utils.BeaconUtils;
import com.midaza.positionsdk.positioning.blescan.utils.HandleUtils;
import com.midaza.positionsdk.positioning.error.ErrorCode;
import com.midaza.positionsdk.positioning.utils.CLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class BleScanImp implements BleScan {
    private static final String TAG = BleScanImp.class.getSimpleName();
    /**
     * The number of consecutive empty rounds that triggers a restart. With a 1000 ms period, the
     * fourth empty round, about 4000 ms after the last counted reset, restarts the scan.
     */
    private static final int LIMIT_INVALID_COUNT = 4;
    private static final int MSG_CALLBACK_RESULT = 10001;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Written by the scan callback and read and cleared by the handler, hence a synchronized
     * Vector.
     */
    private List<Beacon> mBeacons;
    /**
     * True while a platform LE scan runs. It keeps startInner from starting a second scan and
     * stopInner from acting when nothing runs.
     */
    private boolean mIsOnGoing = false;
    private MyHandler mHandler;
    private BleFilter mFilter;
    private OnBleScanResultListener mListener;
    private BluetoothBroadcastReceiver mReceiver;
    /**
     * Records what the caller asked for through start() and stop(). The receiver reads it but
     * never changes it, so a scan paused by Bluetooth turning off resumes when Bluetooth comes
     * back on.
     */
    private boolean mSwitch = false;

    /**
     * Called after a round with usable beacons, so the empty-round count starts again from zero.
     */
    private void updateValidData() {
        CLog.d(TAG, "updateValidData: ");
        flushInvalidData();
    }

    private int mInvalidCount = 0;

    /**
     * Returns true once the count reaches LIMIT_INVALID_COUNT, which is the fourth call since the
     * count was last flushed.
     */
    private boolean updateInValidData() {
        mInvalidCount++;
        CLog.d(TAG, "updateInValidData: count " + mInvalidCount);
        return mInvalidCount >= LIMIT_INVALID_COUNT;
    }

    private void flushInvalidData() {
        mInvalidCount = 0;
    }

    /**
     * Restarts the platform scan without touching mSwitch. stopInner cancels the pending round,
     * and startInner schedules a fresh one.
     */
    private void reset() {
        CLog.i(TAG, "reset: ");
        stopInner();
        startInner();
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static BleScanImp get() {
        if (sInstance == null) {
            synchronized (BleScanImp.class) {
                if (sInstance == null) {
                    sInstance = new BleScanImp();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean init(Context context) {
        // Keeping the application context means the singleton holds no Activity. Every later call
        // relies on the objects built here, so init must come first.
        mContext = context.getApplicationContext();
        mFilter = new BleFilter();
        mBeacons = new Vector<>();
        // The handler binds to the looper of the thread running init, so rounds are processed on
        // that thread.
        mHandler = new MyHandler(this);
        mReceiver = new BluetoothBroadcastReceiver();
        // The receiver is registered before the adapter check, so it stays registered even when
        // init returns false.
        registerBroadcastReceiver(mContext);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only requests power-on. Until the adapter reports on, startInner fails with
            // ERROR_CODE_BLE_NOT_OPEN, and the receiver restarts scanning when STATE_ON arrives if
            // start() is in effect.
            mBluetoothAdapter.enable();
        }
        return true;
    }

    private void registerBroadcastReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void setListener(OnBleScanResultListener scanResultListener) {
        mListener = scanResultListener;
    }

    @Override
    public void setFilter(BleFilter filter) {
        // A null argument never replaces the current filter.
        if (null != filter) {
            mFilter = filter;
        }
    }

    @Override
    public synchronized boolean start() {
        CLog.i(TAG, "start: ");
        // This is set before startInner, so even when starting fails because Bluetooth is off, the
        // receiver still starts the scan once Bluetooth comes on.
        mSwitch = true;
        return startInner();
    }

    /**
     * Checks the adapter, then its power, then permissions, and reports the first failure to the
     * listener. It returns true when a scan is already running or starts now, and only a fresh
     * start schedules the first round.
     */
    private boolean startInner() {
        boolean ret = false;
        CLog.i(TAG, "startInner: ");
        if (null == mBluetoothAdapter) {
            // mBluetoothAdapter == null
            CLog.w(TAG, "startInner: mBluetoothAdapter == null ");
            notifyError(ErrorCode.ERROR_CODE_BLE_NOT_SUPPORTED);
        } else if (!mBluetoothAdapter.isEnabled()) {
            CLog.w(TAG, "startInner: false 蓝牙未打开");
            // 蓝牙未打开
            notifyError(ErrorCode.ERROR_CODE_BLE_NOT_OPEN);
        } else if (!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)) {
            // 无权限
            CLog.e(TAG, "startInner: false 无权限");
            notifyError(ErrorCode.ERROR_CODE_PERMISSION_DENIED);
        } else {
            if (mIsOnGoing) {
                ret = true;
            } else {
                if (mBluetoothAdapter != null) {
                    ret = mBluetoothAdapter.startLeScan(getLeScanCallback());
                    mIsOnGoing = ret;
                    if (!ret) {
                        notifyError(ErrorCode.ERROR_CODE_SCAN_START_ERROR);
                    } else {
                        // The first round fires one filter period later, after which the handler
                        // reschedules itself.
                        mHandler.sendEmptyMessageDelayed(MSG_CALLBACK_RESULT, mFilter.getPeriod());
                    }
                } else {
                    notifyError(ErrorCode.ERROR_CODE_BLE_NOT_SUPPORTED);
                }
            }
            CLog.i(TAG, "startInner: " + ret);
        }
        return ret;
    }

    /**
     * True only if every listed permission is granted; the first denied one ends the loop, and an
     * empty list yields true.
     */
    public boolean checkPermission(String... permissions) {
        boolean ret = false;
        for (String permission : permissions) {
            int granted = ContextCompat.checkSelfPermission(mContext, permission);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    private void notifyResult(List<Beacon> beacons) {
        if (null != mListener) {
            mListener.onResult(beacons);
        }
    }

    private void notifyError(int errorType) {
        CLog.i(TAG, "notifyError: " + errorType);
        if (null != mListener) {
            mListener.onError(errorType);
        }
    }

    @Override
    public boolean stop() {
        CLog.i(TAG, "stop: ");
        mSwitch = false;
        return stopInner();
    }

    /**
     * Stops the platform scan and drops every pending handler message, which ends the periodic
     * rounds. Beacons already buffered stay there for the next round. Returns false only when an
     * exception is thrown.
     */
    private boolean stopInner() {
        boolean ret = false;
        CLog.i(TAG, "stopInner: ");
        try {
            if (mIsOnGoing) {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(getLeScanCallback());
                }
                mIsOnGoing = false;
                if (null != mHandler) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean release() {
        // Tears down scanning and clears the adapter, callback, filter and listener references.
        // Any exception is printed and makes the method return false.
        boolean ret = false;
        try {
            if (null != mBluetoothAdapter) {
                mBluetoothAdapter.stopLeScan(getLeScanCallback());
                mBluetoothAdapter = null;
            }
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (null != mContext && null != mReceiver) {
                mContext.unregisterReceiver(mReceiver);
            }
            mIsOnGoing = false;
            mBeacons.clear();
            mLeScanCallback = null;
            mFilter = null;
            mListener = null;
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the callback once and reuses it, since stopLeScan must receive the same callback
     * object that startLeScan was given.
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        if (null == mLeScanCallback) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Beacon beacon = BeaconUtils.beaconFromLeScan(device, rssi, scanRecord);
                    // A null result from BeaconUtils is dropped in handleResult rather than
                    // buffered.
                    handleResult(beacon);
                }
            };
        }
        return mLeScanCallback;
    }

    private void handleResult(Beacon beacon) {
        if (beacon != null) {
            mBeacons.add(beacon);
        }
    }

    /**
     * Acts on adapter power changes only while mSwitch is true: STATE_OFF stops the scan and
     * STATE_ON restarts it through reset().
     */
    private class BluetoothBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CLog.i(TAG, "onReceive: " + action);
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is absent, and it matches no case below.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        CLog.i(TAG, "STATE_OFF 手机蓝牙关闭,此时停止扫描即可，但是状态不要转换  " + "开关 " + mSwitch);
                        if (mSwitch) {
                            stopInner();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        CLog.i(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        CLog.i(TAG, "STATE_ON 手机蓝牙开启，此时重新开始扫描  " + "开关 " + mSwitch);
                        if (mSwitch) {
                            reset();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        CLog.i(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                }
            }
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<BleScanImp> weakReference;

        private MyHandler(BleScanImp impl) {
            weakReference = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference != null) {
                BleScanImp impl = weakReference.get();
                if (impl != null) {
                    if (!impl.mBeacons.isEmpty()) {
                        List<Beacon> beacons = HandleUtils.handleResult(impl.mBeacons, impl.mFilter);
                        impl.mBeacons.clear();
                        // A non-empty buffer that filters down to nothing reports an error but
                        // leaves the empty-round count unchanged.
                        if (beacons == null || beacons.isEmpty()) {
                            impl.notifyError(ErrorCode.ERROR_CODE_BLE_DATA_INVALID);
                        } else {
                            impl.notifyResult(beacons);
                            impl.updateValidData();
                        }
                        sendEmptyMessageDelayed(MSG_CALLBACK_RESULT, impl.mFilter.getPeriod());
                    } else {
                        // With an empty buffer and the adapter on, the round is counted, and the
                        // fourth consecutive one resets the scan, whose startInner schedules the
                        // next round. With the adapter not on, no round is scheduled, and rounds
                        // resume only through the receiver's reset on STATE_ON.
                        impl.notifyError(ErrorCode.ERROR_CODE_BLE_DATA_INVALID);
                        if (null != impl.mBluetoothAdapter) {
                            if (impl.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                                boolean needReset = impl.updateInValidData();
                                if (needReset) {
                                    CLog.i(TAG, "无效数据次数超限: ");
                                    impl.flushInvalidData();
                                    impl.reset();
                                } else {
                                    sendEmptyMessageDelayed(MSG_CALLBACK_RESULT, impl.mFilter.getPeriod());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static BleScanImp sInstance;
    /**
     * Private, so the only instance comes from get().
     */
    private BleScanImp() {
        mIsOnGoing = false;
    }

}
