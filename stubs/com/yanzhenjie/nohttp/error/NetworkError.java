// Stand-in for NoHttp's NetworkError: the request could not reach the server (connect/send/read failed).
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
