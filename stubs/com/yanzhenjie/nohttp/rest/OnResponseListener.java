// Stand-in for NoHttp's OnResponseListener: request callbacks, all delivered on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    /**
     * A 2xx reply whose body parsed.
     */
    void onSucceed(int what, Response<T> response);

    /**
     * Network failure (NetworkError, responseCode -1), non-2xx reply (responseCode set), or a body
     * that did not parse.
     */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
