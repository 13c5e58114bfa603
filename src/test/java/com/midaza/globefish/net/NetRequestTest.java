package com.midaza.globefish.net;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hospital list and feedback requests over real HTTP to a server in the test
 * (the nohttp.redirect setting points the project's URLs at it).
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private HttpServer mServer;
    private volatile String mQuery, mMethod, mContentType, mBody;
    private volatile int mStatus = 200;
    private volatile String mReply;
    private String mResult;
    private int mErrorCode;
    private Response<JSONObject> mResponse;
    private boolean mFailed;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                mMethod = ex.getRequestMethod();
                mQuery = ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery();
                mContentType = ex.getRequestHeaders().getFirst("Content-Type");
                mBody = read(ex.getRequestBody());
                byte[] out = mReply.getBytes("UTF-8");
                ex.sendResponseHeaders(mStatus, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        mServer.start();
        System.setProperty("nohttp.redirect", "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        System.clearProperty("nohttp.redirect");
    }

    @Test
    public void pageAndKeywordRequestsReachServerAndResultListener() throws Exception {
        mReply = "{\"code\":200,\"data\":{\"total\":1}}";
        NetRequest netRequest = new NetRequest();
        netRequest.setListener(mListener);

        netRequest.request(2);
        waitFor(mHasResult);
        assertEquals("GET", mMethod);
        assertEquals("/hospital/list/app?limit=10&current=2&f0enable=true", mQuery);
        assertEquals(mReply, mResult);

        mResult = null;
        netRequest.request("华西 医院");
        waitFor(mHasResult);
        assertEquals("/hospital/list/app?limit=10&current=1&f0enable=true&keyName=华西 医院", mQuery);
    }

    @Test
    public void serverErrorAndServerDownGiveErrorCodes() throws Exception {
        mReply = "busy";
        mStatus = 503;
        NetRequest netRequest = new NetRequest();
        netRequest.setListener(mListener);
        netRequest.request();
        waitFor(mHasError);
        assertEquals(503, mErrorCode);

        mErrorCode = 0;
        mServer.stop(0);
        netRequest.request();
        waitFor(mHasError);
        assertEquals(-1, mErrorCode);
    }

    @Test
    public void feedbackPostsJsonBodyAndReportsNetworkError() throws Exception {
        mReply = "{\"code\":200}";
        HttpUtils.requestFeedback("地图\"好用\"", mJsonListener);
        waitFor(mHasResponse);
        assertEquals("POST", mMethod);
        assertTrue(mContentType.startsWith("application/json"));
        assertEquals("地图\"好用\"", new JSONObject(mBody).getString("commentText"));
        assertEquals(200, mResponse.get().getInt("code"));

        mResponse = null;
        mServer.stop(0);
        HttpUtils.requestFeedback("x", mJsonListener);
        waitFor(mHasResponse);
        assertTrue(mFailed);
        assertTrue(mResponse.getException() instanceof NetworkError);
    }

    private Callable<Boolean> mHasResult = new Callable<Boolean>() {
        public Boolean call() {
            return mResult != null;
        }
    };
    private Callable<Boolean> mHasError = new Callable<Boolean>() {
        public Boolean call() {
            return mErrorCode != 0;
        }
    };
    private Callable<Boolean> mHasResponse = new Callable<Boolean>() {
        public Boolean call() {
            return mResponse != null;
        }
    };

    private NetRequest.OnResultListener mListener = new NetRequest.OnResultListener() {
        @Override
        public void onResult(String result) {
            mResult = result;
        }

        @Override
        public void onError(int errorCode) {
            mErrorCode = errorCode;
        }
    };

    private OnResponseListener<JSONObject> mJsonListener = new OnResponseListener<JSONObject>() {
        public void onStart(int what) {
        }

        public void onSucceed(int what, Response<JSONObject> response) {
            mResponse = response;
        }

        public void onFailed(int what, Response<JSONObject> response) {
            mFailed = true;
            mResponse = response;
        }

        public void onFinish(int what) {
        }
    };

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Runs main-looper callbacks until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
