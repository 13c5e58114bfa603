// Stand-in for NoHttp's NoHttp entry class: creates string / JSONObject requests and request queues.
// Real HTTP is done by rest.RequestQueue (HttpURLConnection on a worker thread).
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {

    private static Context sContext;

    /**
     * Keeps the application context; requests themselves do not need it.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    /**
     * The reply body as text (UTF-8).
     */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(String body) {
                return body;
            }
        };
    }

    /**
     * The reply body parsed with org.json; a body that is not a JSON object fails the request.
     */
    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method) {
            @Override
            protected JSONObject parseResponse(String body) throws Exception {
                return new JSONObject(body);
            }
        };
    }
}
