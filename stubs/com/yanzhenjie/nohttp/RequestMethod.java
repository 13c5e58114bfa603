// Stand-in for NoHttp's RequestMethod: the two HTTP methods the project sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET,
    POST
}
