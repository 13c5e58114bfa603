package com.midaza.huayitonglib.navi.onlineroute.net;

/**
 * 在线算路请求的结果
 */
public interface OnResultListener {
    /**
     * 算路服务返回的原始文本
     */
    void onSuccess(String source);

    /**
     * 请求失败，state 为 ErrorCode 中的错误码
     */
    void onFailed(int state);
}
