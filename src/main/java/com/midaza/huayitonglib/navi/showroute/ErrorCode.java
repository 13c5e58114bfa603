/*
 * Integer error codes for parse, network and parameter errors, numbered from 1000.
 */
package com.midaza.huayitonglib.navi.showroute;

public class ErrorCode {
    public static final int CODE_ERROR_PARSE = 1000;//解析错误
    public static final int CODE_ERROR_NET = 1001;//网络错误
    public static final int CODE_ERROR_PARAM = 1002;//参数错误
}
