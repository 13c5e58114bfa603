/*
 * Sends a route planning GET request through CallServer and hands the outcome to a single
 * OnResultListener. init must run before request, and the listener should be set before a response
 * arrives, because results that arrive with no listener are dropped without notice. On success the
 * raw response text is passed on unparsed; every failure becomes ErrorCode.CODE_ERROR_NET, and the
 * details appear only in the log. The long-floor overload turns the floor ids into text and
 * delegates, so both overloads send the same parameters.
 */
package com.midaza.huayitonglib.navi.onlineroute.net;

import android.content.Context;
import android.util.Log;

import com.midaza.huayitonglib.http.CallServer;
import com.midaza.huayitonglib.navi.showroute.ErrorCode;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * 在线算路请求：起点、终点为 Web Mercator x/y（米）和楼层 id，结果交给 OnResultListener
 */
public class NoHttpRequest {
    public static final String TAG = NoHttpRequest.class.getSimpleName();

    public static final String URL = "https://route.example/route/plan";
    public static final String KEY_START_X = "startX";
    public static final String KEY_START_Y = "startY";
    public static final String KEY_START_FLOOR = "startFloor";
    public static final String KEY_END_X = "endX";
    public static final String KEY_END_Y = "endY";
    public static final String KEY_END_FLOOR = "endFloor";
    /**
     * Every request uses this same what value, so the callbacks cannot tell overlapping requests
     * apart.
     */
    private static final int WHAT_ROUTE = 0;

    private CallServer mCallServer;
    private OnResultListener mListener;

    private OnResponseListener<String> mOnResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Logs the whole response body at debug level before passing it on.
            Log.d(TAG, "onSucceed: " + response.get());
            if (mListener != null) {
                mListener.onSuccess(response.get());
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Log.d(TAG, "onFailed: " + response.getException() + " code " + response.responseCode());
            if (mListener != null) {
                mListener.onFailed(ErrorCode.CODE_ERROR_NET);
            }
        }

        @Override
        public void onFinish(int what) {

        }
    };

    public void init(Context context) {
        mCallServer = CallServer.get();
        mCallServer.init(context);
    }

    public void setListener(OnResultListener listener) {
        this.mListener = listener;
    }

    /**
     * 楼层 id 为 String
     */
    public void request(double startX, double startY, String startFloor, double endX, double endY, String endFloor) {
        // The coordinates and floors travel as query parameters of a GET, named by the KEY_
        // constants.
        Request<String> request = NoHttp.createStringRequest(URL, RequestMethod.GET);
        request.add(KEY_START_X, startX);
        request.add(KEY_START_Y, startY);
        request.add(KEY_START_FLOOR, startFloor);
        request.add(KEY_END_X, endX);
        request.add(KEY_END_Y, endY);
        request.add(KEY_END_FLOOR, endFloor);
        mCallServer.add(WHAT_ROUTE, request, mOnResponseListener);
    }

    /**
     * 楼层 id 为 long
     */
    public void request(double startX, double startY, long startFloor, double endX, double endY, long endFloor) {
        // Floor 3 is sent as "3", the same as the String overload would send it.
        request(startX, startY, String.valueOf(startFloor), endX, endY, String.valueOf(endFloor));
    }
}
