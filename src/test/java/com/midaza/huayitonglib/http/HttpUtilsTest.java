/*
 * Tests the search requests in HttpUtils against a JDK HttpServer on a free loopback port, reached
 * through the nohttp.redirect property. The handler records the path and query of each request and
 * answers 200 with whatever mReply holds. mListener stores the delivered Response and whether it
 * failed. Callbacks run on the main looper, so waitFor idles it until mDone sees a response.
 */
package com.midaza.huayitonglib.http;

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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search requests through CallServer over real HTTP to a server in the test (nohttp.redirect).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer mServer;
    /**
     * Written on the server's thread and read by the test thread, hence volatile.
     */
    private volatile String mQuery;
    private volatile String mReply;
    /**
     * Incremented after the reply has been written, so a count of 1 means the server has fully
     * answered.
     */
    private volatile int mHits;
    private Response<JSONObject> mResponse;
    private boolean mFailed;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Path and raw query are joined so that one assertion checks both the endpoint and
                // every parameter.
                mQuery = ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery();
                byte[] out = mReply.getBytes("UTF-8");
                // The length counts the UTF-8 bytes rather than the characters, since replies may
                // hold Chinese text.
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
                mHits++;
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
    public void searchSendsQueryAndParsesJsonReply() throws Exception {
        mReply = "{\"code\":200,\"data\":{\"rows\":[{\"display\":\"挂号处\"}]}}";
        HttpUtils.requestSearch("bd1", "挂号", 3, mListener);
        waitFor(mDone);
        // Page 3 is sent as current=3, with a fixed limit of 15.
        assertEquals("/poi/search/hisGuide?bdId=bd1&keyWord=挂号&current=3&limit=15", mQuery);
        assertFalse(mFailed);
        assertEquals("挂号处", mResponse.get().getJSONObject("data").getJSONArray("rows")
                .getJSONObject(0).getString("display"));
    }

    @Test
    public void replyThatIsNotJsonFailsWithoutNetworkError() throws Exception {
        mReply = "<html>gateway</html>";
        HttpUtils.requestSearchData("bd1", mListener);
        waitFor(mDone);
        assertEquals("/HospitalGuide/list/bdId?bdId=bd1", mQuery);
        assertTrue(mFailed);
        // A body that does not parse as JSON still carries the HTTP 200 code and goes to onFailed
        // with a non-network exception, which keeps it apart from connection errors.
        assertEquals(200, mResponse.responseCode());
        assertFalse(mResponse.getException() instanceof NetworkError);
    }

    @Test
    public void stopAllDropsRepliesOfPendingRequests() throws Exception {
        mReply = "{\"code\":200}";
        HttpUtils.requestSearchData("bd1", mListener);
        // Cancelled right after queuing; the request still reaches the server, but its reply must
        // not be delivered.
        CallServer.get().stopAll();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mHits == 1;
            }
        });
        // The sleep and the idle give any late callback the chance to run before asserting that
        // none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mResponse);

        // A new request after stopAll must still succeed, so stopping does not disable the queue.
        HttpUtils.requestSearchData("bd2", mListener);
        waitFor(mDone);
        assertFalse(mFailed);
    }

    private Callable<Boolean> mDone = new Callable<Boolean>() {
        public Boolean call() {
            return mResponse != null;
        }
    };

    private OnResponseListener<JSONObject> mListener = new OnResponseListener<JSONObject>() {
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

    /** Runs main-looper callbacks until the condition holds (at most 10 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Unlike SearchActivityTest.waitFor, this checks the condition before the first idle, so a
        // condition that already holds returns at once.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
