// Stand-in for NoHttp's Response: the parsed result, the HTTP code and the failure of one request.
package com.yanzhenjie.nohttp.rest;

/**
 * NoHttp declares Response as an interface with more members, such as isSucceed and getHeaders;
 * this stub is a class with only three.
 */
public class Response<T> {

    private final int mResponseCode;
    private final T mResult;
    private final Exception mException;

    Response(int responseCode, T result, Exception exception) {
        mResponseCode = responseCode;
        mResult = result;
        mException = exception;
    }

    /**
     * The parsed body; null when the request failed.
     */
    public T get() {
        return mResult;
    }

    /**
     * Why the request failed; null when it succeeded.
     */
    public Exception getException() {
        return mException;
    }

    /**
     * The HTTP status code, -1 when no reply was received.
     */
    public int responseCode() {
        return mResponseCode;
    }
}
