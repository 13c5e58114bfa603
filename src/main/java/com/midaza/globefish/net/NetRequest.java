/*
 * Builds GET requests for the hospital list carrying page size, page number, a fixed f0enable flag
 * and an optional keyword, and queues them on a NoHttp queue created on first use. One
 * OnResponseListener receives every reply and passes the raw body, or the HTTP response code on
 * failure, to the single OnResultListener given to setListener. With no listener set, results are
 * dropped. Callers cannot tell from a callback which request it answers.
 */
package com.midaza.globefish.net;

import android.text.TextUtils;
import android.util.Log;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Random;

public class NetRequest {
    public static final String URL = "https://api.medguide.example/hospital/list/app";
    public static final String TAG = NetRequest.class.getSimpleName();
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_PAGE = "current";
    public static final String KEY_KEYNAME = "keyName";
    public static final String KEY_F0ENABLE = "f0enable";
    public static final int DEFAULT_LIMIT = 10;
    public static final int DEFAULT_PAGE = 1;
    /**
     * Created by the first request call and reused by all later ones.
     */
    private RequestQueue mRequestQueue;
    /**
     * Only one listener is kept, and a later setListener replaces it.
     */
    private OnResultListener mOnResultListener;

    public void setListener(OnResultListener onResultListener) {
        this.mOnResultListener = onResultListener;
    }

    public void request() {
        request(DEFAULT_LIMIT, DEFAULT_PAGE, null);
    }

    public void request(int page) {
        request(DEFAULT_LIMIT, page, null);
    }

    public void request(String keyName) {
        request(DEFAULT_LIMIT, DEFAULT_PAGE, keyName);
    }


    public interface OnResultListener {
        void onResult(String result);

        void onError(int errorCode);
    }

    /**
     * A null or empty keyName leaves the keyName parameter out, so the server gets the unfiltered
     * list. For example, request(10, 3, "abc") sends limit=10, current=3, f0enable=true and
     * keyName=abc.
     */
    public void request(int limit, int page, String keyName) {
        if (mRequestQueue == null) {
            mRequestQueue = NoHttp.newRequestQueue();
        }
        Request<String> request = NoHttp.createStringRequest(URL, RequestMethod.GET);
        request.add(KEY_LIMIT, limit);
        request.add(KEY_PAGE, page);
        request.add(KEY_F0ENABLE, true);
        if (!TextUtils.isEmpty(keyName)) {
            request.add(KEY_KEYNAME, keyName);
        }
        // The what value comes from getSign and none of the callbacks read it.
        mRequestQueue.add(getSign(), request, mOnResponseListener);

    }

    private OnResponseListener<String> mOnResponseListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            Log.d(TAG, "onSucceed: result  " + result);
            notifyResult(result);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            response.getException().printStackTrace();
            Log.d(TAG, "onFailed: msg " + response.getException().getMessage() +
                    " code " + response.responseCode());
            notifyError(response.responseCode());
        }

        @Override
        public void onFinish(int what) {

        }
    };

    private int getSign() {
        // A new Random on each call, giving a value from 0 to 99 inclusive.
        return new Random().nextInt(100);
    }

    private void notifyResult(String result) {
        if (mOnResultListener != null) {
            mOnResultListener.onResult(result);
        }
    }

    private void notifyError(int errorCode) {
        if (mOnResultListener != null) {
            mOnResultListener.onError(errorCode);
        }
    }
}
