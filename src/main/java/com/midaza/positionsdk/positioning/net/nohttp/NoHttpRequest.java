/*
 * Posts JSON strings to the positioning server through CallServer and forwards only the newest
 * usable replies to one listener. Each request gets an increasing id, stored as a string in
 * mWhats, plus a delayed timeout message carrying that same string. A reply is delivered only
 * while its id is still in mWhats. A successful reply drops every older id, and a timeout drops
 * its own id and every older one, so replies that arrive late or out of order are discarded. init
 * must run before request, as it sets up CallServer and the id list.
 */
package com.midaza.positionsdk.positioning.net.nohttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.midaza.huayitonglib.http.CallServer;
import com.midaza.positionsdk.positioning.net.IRequest;
import com.midaza.positionsdk.positioning.net.NetConfig;
import com.midaza.positionsdk.positioning.net.OnNetResultListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;
import java.util.Vector;

public class NoHttpRequest implements IRequest{
    public static final String TAG = NoHttpRequest.class.getSimpleName();


    /**
     * Handler message type for a request timeout; its obj is the id string of the timed-out
     * request.
     */
    public static final int MSG_DATA_OVERDUE = 1000;
    public static final int DEFAULT_OVERDUE_TIME = 2000;// 单位ms

    private CallServer mCallServer;
    private List<String> mWhats;
    /**
     * Next request id, used both as the CallServer what and, as a string, as the key in mWhats.
     */
    private volatile int mWhat = 0;// 消息标识
    private int mPort = 40000;
    private int mOverdueTime = DEFAULT_OVERDUE_TIME; // 默认超时时间
    /**
     * Built from the default port at construction; setPort rebuilds it, and only requests made
     * afterwards use the new URL.
     */
    private String url = NetConfig.HTTP_URL + mPort;

    private OnNetResultListener mListener;

    private OnResponseListener<String> mOnResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String swhat = String.valueOf(what);
            Log.d(TAG, "nohttpRequest onSucceed: " + response.get());
            // Ids missing from mWhats were already dropped by a newer reply or a timeout, so their
            // bodies are ignored.
            if (mWhats.contains(swhat)) {
                // 删除所有前面的请求，删除前面的超时判断
                for (int i = 0; mWhats.indexOf(swhat) > 0; i++) {
                    if (mHandler.hasMessages(MSG_DATA_OVERDUE, mWhats.get(i))) {
                        mHandler.removeMessages(MSG_DATA_OVERDUE, mWhats.get(i));
                    }
                    mWhats.remove(i);
                    i--;
                }
                notifyResult(response.get());
            } else {
                Log.d(TAG, "onSucceed: 数据被冲掉");
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            String swhat = String.valueOf(what);
            // A failure removes only its own id; older ids and its pending timeout message remain,
            // and the listener hears onFailed.
            if (mWhats.contains(swhat)) {
                mWhats.remove(swhat);
            }
            response.getException().printStackTrace();

            notifyError();
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that constructs this
     * object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DATA_OVERDUE) {
                String swhat = (String) msg.obj;
                // The timed-out request goes too, with all before it, so its late reply is dropped.
                for (int i = 0; mWhats.indexOf(swhat) >= 0; i++) {
                    // Always removes the head: with [3, 4, 5] a timeout for 4 leaves [5].
                    mWhats.remove(i);
                    i--;
                }
            }
        }
    };

    private void notifyError() {
        if (mListener != null) {
            mListener.onFailed();
        }
    }

    private void notifyResult(String result) {
        if (mListener != null) {
            mListener.onSuccess(result);
        }
    }


    @Override
    public void init(Context context) {
        mCallServer = CallServer.get();
        mCallServer.init(context);

        mWhats = new Vector<>();
    }

    @Override
    public void setListener(OnNetResultListener locationResultListener) {
        this.mListener = locationResultListener;
    }

    @Override
    public synchronized boolean request(String jsonString, OnNetResultListener locationResultListener) {
        return true;
    }

    @Override
    public synchronized boolean request(String jsonString) {
        Log.d(TAG, "request: url " + url + " msg " + jsonString);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.setDefineRequestBodyForJson(jsonString);
        mCallServer.add(mWhat, request, mOnResponseListener);
        mWhats.add(String.valueOf(mWhat));
        Message mess = Message.obtain();
        mess.what = MSG_DATA_OVERDUE;
        // The very string kept in mWhats: messages are matched to it by identity.
        mess.obj = mWhats.get(mWhats.size() - 1);
        // The delay is mOverdueTime in ms, 2000 by default, read at send time, so setOverdue only
        // affects later requests.
        mHandler.sendMessageDelayed(mess, mOverdueTime);
        // Incremented after use, so ids run 0, 1, 2 and so on.
        mWhat++;

        return true;
    }

    @Override
    public boolean stop() {
        if (mCallServer != null) {
            // Only cancels through CallServer; mWhats and queued timeout messages are left as they
            // are.
            mCallServer.stopAll();
        }
        return true;
    }

    @Override
    public boolean release() {
        if (mCallServer != null) {
            mCallServer.stopAll();
        }
        return true;
    }
    @Override
    public void setPort(int port) {
        mPort = port;
        url = NetConfig.HTTP_URL + mPort;
    }

    @Override
    public void setOverdue(int overdue) {
        mOverdueTime = overdue;
    }
}
