/*
 * Lazily created singleton around one NoHttp request queue. Requests added through either add
 * method share that queue, and stopAll cancels whatever is still pending.
 */
package com.midaza.huayitonglib.http;

import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 全局唯一的请求队列，app、地图库和定位SDK共用
 */
public class CallServer {
    public static final String TAG = CallServer.class.getSimpleName();

    private static CallServer sInstance;

    private RequestQueue mRequestQueue;

    private CallServer() {
        // The queue is made once, on the first get call, and lives as long as the singleton.
        mRequestQueue = NoHttp.newRequestQueue();
    }

    public static synchronized CallServer get() {
        if (sInstance == null) {
            sInstance = new CallServer();
        }
        return sInstance;
    }

    /**
     * Only initialises NoHttp with the context; it does not touch the queue built in the
     * constructor.
     */
    public void init(Context context) {
        NoHttp.initialize(context);
    }

    /**
     * 不关心请求标识时使用，what 为 0
     */
    public <T> void add(Request<T> request, OnResponseListener<T> listener) {
        add(0, request, listener);
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        // what is handed back with the response, so one listener can tell several requests apart.
        mRequestQueue.add(what, request, listener);
    }

    /**
     * 取消所有未返回的请求，队列之后仍可使用
     */
    public void stopAll() {
        mRequestQueue.cancelAll();
    }
}
