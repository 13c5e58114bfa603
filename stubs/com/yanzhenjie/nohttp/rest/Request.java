// Stand-in for NoHttp's Request: url, method, parameters and an optional JSON body; sent by RequestQueue.
// Parameters go in the query string for GET and as a form body for POST (unless a JSON body is set).
// System property "nohttp.redirect" (e.g. http://127.0.0.1:54321) replaces scheme+host+port of every request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class Request<T> {

    public static final String REDIRECT_PROPERTY = "nohttp.redirect";

    private final String mUrl;
    private final RequestMethod mMethod;
    private final List<String[]> mParams = new ArrayList<>();
    private String mJsonBody;
    private volatile boolean mCanceled;

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    public void add(String key, String value) {
        mParams.add(new String[]{key, value});
    }

    public void add(String key, int value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, long value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, double value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, boolean value) {
        add(key, String.valueOf(value));
    }

    /**
     * Sends the text as the body with Content-Type application/json (POST only).
     */
    public void setDefineRequestBodyForJson(String jsonBody) {
        mJsonBody = jsonBody;
    }

    RequestMethod getRequestMethod() {
        return mMethod;
    }

    /**
     * Turns the reply body into the result type; an exception fails the request.
     */
    protected abstract T parseResponse(String body) throws Exception;

    void cancel() {
        mCanceled = true;
    }

    boolean isCanceled() {
        return mCanceled;
    }

    /**
     * The URL to open: the code's URL (+ query string for GET), pointed at the redirect target when set.
     */
    String url() throws MalformedURLException {
        String url = mUrl;
        String redirect = System.getProperty(REDIRECT_PROPERTY);
        if (redirect != null && redirect.length() > 0) {
            URL u = new URL(mUrl);
            String path = u.getPath();
            if (path == null || path.length() == 0) {
                path = "/";
            }
            if (redirect.endsWith("/")) {
                redirect = redirect.substring(0, redirect.length() - 1);
            }
            url = redirect + path + (u.getQuery() == null ? "" : "?" + u.getQuery());
        }
        if (mMethod == RequestMethod.GET && !mParams.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + encodedParams();
        }
        return url;
    }

    String contentType() {
        if (mMethod != RequestMethod.POST) {
            return null;
        }
        return mJsonBody != null ? "application/json; charset=utf-8"
                : "application/x-www-form-urlencoded; charset=utf-8";
    }

    byte[] body() throws UnsupportedEncodingException {
        if (mMethod != RequestMethod.POST) {
            return null;
        }
        return (mJsonBody != null ? mJsonBody : encodedParams()).getBytes("UTF-8");
    }

    private String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : mParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(p[0])).append('=').append(p[1] == null ? "" : encode(p[1]));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    // %20 for a space: read the same by URI and URLDecoder
    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}
