/*
 * Singleton that turns BLE beacon scans into positions: it sends each non-empty scan, as a JSON
 * string, to a network request object and parses the reply. init must run first, since it wires
 * the scanner and the requester to the two listener fields, creates the listener list and starts
 * the gyroscope; addOpitions then fills in the filter and network settings. Network replies and
 * errors are posted to a lazily created HandlerThread, where notifyResult stores the latest valid
 * Position and, when callbacks are enabled, calls each registered listener. A delayed message on
 * mHandler resets the stored position to (0, 0, "") when no valid reply arrives within
 * mInvalidTime.
 */
package com.midaza.positionsdk.positioning;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.midaza.positionsdk.positioning.blescan.BleFilter;
import com.midaza.positionsdk.positioning.blescan.BleScan;
import com.midaza.positionsdk.positioning.blescan.OnBleScanResultListener;
import com.midaza.positionsdk.positioning.blescan.bean.Beacon;
import com.midaza.positionsdk.positioning.blescan.blueadapter.BleScanImp;
import com.midaza.positionsdk.positioning.blescan.gyroscope.GyroscopeManager;
import com.midaza.positionsdk.positioning.error.ErrorCode;
import com.midaza.positionsdk.positioning.net.IRequest;
import com.midaza.positionsdk.positioning.net.OnNetResultListener;
import com.midaza.positionsdk.positioning.net.nohttp.NoHttpRequest;
import com.midaza.positionsdk.positioning.sup.OnPositioningListener;
import com.midaza.positionsdk.positioning.sup.Positioning;
import com.midaza.positionsdk.positioning.utils.CLog;
import com.midaza.positionsdk.positioning.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public class MidazaPositioning implements Positioning {
    public static final String TAG = MidazaPositioning.class.getSimpleName();
    private static MidazaPositioning sInstance;
    private Context mContext;
    private boolean mInitialized = false;
    private BleScan mBleScanImp;
    private IRequest mRequest;
    private List<OnPositioningListener> mListeners;
    private Position mPosition;
    private boolean mUseCallback = false;

    private HandlerThread mResultThread = null;
    private Handler mResultHandler = null;

    private static final int MSG_INVALID_DATA = 10001;
    private static final int DELAY_INVALID_DATA = 5000;
    /**
     * Milliseconds after the last valid result before mPosition is reset. Only addOpitions assigns
     * it, so it stays 0 until that method is called.
     */
    private int mInvalidTime;

    /**
     * Called by the scanner with each batch of beacons. An empty batch or an empty JSON string
     * sends nothing, and any exception is printed and dropped, so it never propagates back into
     * the scanner.
     */
    private OnBleScanResultListener mOnBleScanResultListener = new OnBleScanResultListener() {
        @Override
        public void onResult(List<Beacon> list) {
            //定位
            try {
                if (!list.isEmpty()) {
                    String request = ParseUtils.getJsonString(list, mContext);
                    if (!TextUtils.isEmpty(request))
                        mRequest.request(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(final int i) {
            // Posted so that scan errors reach listeners on the same result thread as network
            // results.
            MidazaPositioning.this.getResultHandler().post(new Runnable() {
                @Override public void run() {
                    notifyError(i);
                }
            });
        }
    };

    private OnNetResultListener mOnNetResultListener = new OnNetResultListener() {
        @Override
        public void onSuccess(final String result) {
            try {

                // Parsing happens later on the result thread; the network callback thread only
                // queues the string.
                MidazaPositioning.this.getResultHandler().post(new Runnable() {
                    @Override public void run() {
                        notifyResult(result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {
            MidazaPositioning.this.getResultHandler().post(new Runnable() {
                @Override public void run() {
                    // A failed request is reported as ERROR_CODE_NETWORK, and nothing here retries
                    // it.
                    notifyError(ErrorCode.ERROR_CODE_NETWORK);
                }
            });
        }
    };

    private MidazaPositioning() {
    }

    /**
     * Created and started on first use. stop and release set it to null, so the next post starts a
     * fresh thread.
     */
    private HandlerThread getResultThread() {
        if (mResultThread == null) {
            mResultThread = new HandlerThread("ResultThread");
            mResultThread.start();
        }
        return mResultThread;
    }

    private Handler getResultHandler() {
        if (mResultHandler == null) {
            // Bound to the result thread's Looper, so every Runnable posted through it runs there,
            // in order.
            mResultHandler = new Handler(getResultThread().getLooper());
        }
        return mResultHandler;
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock keeps two racing
     * callers from each constructing one.
     */
    public static MidazaPositioning get() {
        if (sInstance == null) {
            synchronized (MidazaPositioning.class) {
                if (sInstance == null) {
                    sInstance = new MidazaPositioning();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        // Calling init again replaces the listener list, dropping every listener registered
        // before.
        // Application context, so the singleton never holds on to an Activity.
        this.mContext = context.getApplicationContext();
        this.mBleScanImp = BleScanImp.get();
        this.mBleScanImp.init(context);
        this.mBleScanImp.setListener(mOnBleScanResultListener);
        this.mRequest = new NoHttpRequest();
        this.mRequest.init(context);
        this.mRequest.setListener(mOnNetResultListener);
        this.mListeners = new ArrayList<>();
        this.mInitialized = true;

        // Starts as (0, 0, "") so that getResult returns a non-null placeholder before any reply
        // arrives.
        mPosition = new Position(0, 0, "");

        //初始化角度
        GyroscopeManager.get().init(context);
        GyroscopeManager.get().startWorking();
    }

    @Override
    public void addOpitions(MidazaPositioningOptions midazaPositioningOptions) {
        // init is what assigns mRequest and mBleScanImp, which the lines below dereference.
        if (!this.mInitialized) {
            throw new RuntimeException(" \u672a\u521d\u59cb\u5316");
        }
        if (midazaPositioningOptions != null) {
            // Each option falls back to a default only when its setter was never called. For
            // example, the demo sets overdue 2000 and port 40270 but no invalid time, so
            // mInvalidTime becomes 5000 while the request gets 2000 and 40270.
            mInvalidTime = midazaPositioningOptions.isHasValidTime() ? midazaPositioningOptions.getInvalidTime() : DELAY_INVALID_DATA;
            this.mRequest.setOverdue(midazaPositioningOptions.isHasOverdue() ? midazaPositioningOptions.getOverdue() : NoHttpRequest.DEFAULT_OVERDUE_TIME);
            this.mRequest.setPort(midazaPositioningOptions.isHasPort() ? midazaPositioningOptions.getPort() : 40000);
            // Every call builds a new filter that replaces the old one, so an option left unset
            // here reverts to its default even if an earlier call had set it.
            BleFilter bleFilter = new BleFilter();
            bleFilter.setMinor(midazaPositioningOptions.isHasMinor() ? midazaPositioningOptions.getMinor() : -10000);
            bleFilter.setMajor(midazaPositioningOptions.isHasMajor() ? midazaPositioningOptions.getMajor() : -10000);
            bleFilter.setUuid(midazaPositioningOptions.isHasUUID() ? midazaPositioningOptions.getUuid() : "fda50693-a4e2-4fb1-afcf-c6eb07647825");
            bleFilter.setPeriod(midazaPositioningOptions.isHasPeriod() ? midazaPositioningOptions.getPeriod() : 1000);
            this.mBleScanImp.setFilter(bleFilter);
            // Unlike the other options, an unset useCallback keeps its previous value instead of
            // resetting to a default.
            if (midazaPositioningOptions.isHasUseCallback()) {
                mUseCallback = midazaPositioningOptions.isUseCallback();
            }
        }
    }

    @Override
    public boolean registerListener(OnPositioningListener onPositioningListener) {
        // Returns false when init has not run (the list is still null) or when the listener is
        // already registered, so duplicates are never added.
        return mListeners != null && !mListeners.contains(onPositioningListener) && this.mListeners.add(onPositioningListener);
    }

    @Override
    public void unRegisterListener(OnPositioningListener onPositioningListener) {
        if (mListeners != null && mListeners.contains(onPositioningListener))
            this.mListeners.remove(onPositioningListener);
    }

    @Override
    public Position getResult() {
        return mPosition;
    }

    @Override
    public boolean startBlePosition() {
        if (!mInitialized) {
            CLog.w(TAG, "startBlePosition: false 未初始化");
            return false;
        }
        // Returns whatever the scanner reports on start; when uninitialised it returns false
        // without touching the scanner.
        return mBleScanImp.start();
    }

    @Override
    public boolean stopBlePositioning() {
        if (!mInitialized) {
            CLog.w(TAG, "stopBlePositioning: false 未初始化");
            return false;
        }
        CLog.i(TAG, "stopBlePositioning: ");
        return mBleScanImp.stop();
    }

    @Override public boolean stop() {
        stopTimer();
        // && short-circuits: if the scanner does not stop, mRequest.stop is never called and the
        // result thread is left running.
        boolean isStop = this.mBleScanImp.stop() && this.mRequest.stop();
        if (isStop) {
            // quitSafely lets runnables that are already due finish before the looper exits;
            // pending callbacks are then removed and both fields cleared.
            if (mResultThread != null) {
                mResultThread.quitSafely();
            }
            if (mResultHandler != null) {
                mResultHandler.removeCallbacksAndMessages(null);
            }
            mResultThread = null;
            mResultHandler = null;
        }
        return isStop;
    }

    @Override
    public boolean release() {
        stopTimer();
        // Only release stops the gyroscope; stop leaves it running.
        GyroscopeManager.get().stopWorking();
        boolean isRelease = this.mBleScanImp.release() && this.mRequest.release();
        if (isRelease) {
            if (mResultThread != null) {
                mResultThread.quitSafely();
            }
            if (mResultHandler != null) {
                mResultHandler.removeCallbacksAndMessages(null);
            }
            mResultThread = null;
            mResultHandler = null;
        }
        return isRelease;
    }

    private void notifyResult(String data) {
        Position position = new Position(data);
        boolean isValid = false;
        // A reply counts as invalid only when the floor id is empty and x is exactly 0. For
        // example, floor "" with x 3.5 is valid, while an empty reply string leaves the floor null
        // and x 0, so it is invalid.
        if (TextUtils.isEmpty(position.getFloorId()) && position.getX() == 0) {
            updateInvalidResult();
        } else {
            isValid = true;
            updateValidResult();
            // Only valid results replace mPosition. An invalid one leaves the last valid position
            // in place until the timer resets it.
            mPosition = position;
        }
        // Listeners run on the result thread, and a valid result passes the shared mPosition
        // instance itself.
        if (mUseCallback)
            for (OnPositioningListener onPositioningListener : this.mListeners) {
                if (onPositioningListener != null) {
                    if (isValid)
                        onPositioningListener.onSuccess(mPosition);
                    else
                        onPositioningListener.onError(ErrorCode.ERROR_CODE_DATA_INVALID);
                }
            }

    }

    private void updateInvalidResult() {
        CLog.i(TAG, "updateInvalidResult: ");
    }

    private void updateValidResult() {
        CLog.i(TAG, "updateValidResult: ");
        // Each valid result restarts the expiry countdown.
        startTimer();
    }

    private void notifyError(int data) {
        if (mUseCallback)
            for (OnPositioningListener onPositioningListener : this.mListeners) {
                if (onPositioningListener != null) {
                    onPositioningListener.onError(data);
                }
            }
    }

    private void startTimer() {
        CLog.i(TAG, "startTimer: ");
        stopTimer();
        // If addOpitions was never called, mInvalidTime is 0 and the reset message is queued with
        // no delay.
        mHandler.sendEmptyMessageDelayed(MSG_INVALID_DATA, mInvalidTime);
    }

    private void stopTimer() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_INVALID_DATA))
                mHandler.removeMessages(MSG_INVALID_DATA);
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that first
     * constructs the singleton, not to the result thread. In the demo that is the main thread, via
     * MainActivity.onCreate.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALID_DATA:
                    CLog.d(TAG, "handleMessage: 数据过期");
                    // After mInvalidTime ms without a valid result, getResult returns (0, 0, "")
                    // again; listeners are not notified of this.
                    mPosition = new Position(0, 0, "");
                    break;
            }
        }
    };
}
