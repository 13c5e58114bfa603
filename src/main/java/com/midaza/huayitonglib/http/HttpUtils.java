/*
 * Builds GET requests for the guide service and hands each one, with the caller's response
 * listener, to the shared CallServer instance. Each method sets its query fields on a NoHttp JSON
 * request, and the result reaches the caller only through the listener.
 */
package com.midaza.huayitonglib.http;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import org.json.JSONObject;

/**
 * 网络访问工具类
 */

public class HttpUtils {

    /**
     * 流程搜索
     */

    public static void requestSearchData(String bdId, OnResponseListener<JSONObject> mOnResponseListener) {
        // The building id is added as a request parameter rather than written into the path.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest("https://service.example/HospitalGuide/list/bdId", RequestMethod.GET);
        request.add("bdId", bdId);
        CallServer.get().add(request, mOnResponseListener);
    }

    /**
     * 搜索内容
     *
     * @param bdId              建筑id
     * @param keyWord           关键字
     * @param current           页码
     * @param mOnResponseListener 响应回调
     */
    public static void requestSearch(String bdId, String keyWord, int current, OnResponseListener<JSONObject> mOnResponseListener) {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest("https://service.example/poi/search/hisGuide", RequestMethod.GET);
        request.add("bdId", bdId);
        request.add("keyWord", keyWord);
        request.add("current", current);
        // The page size is fixed at 15 here, so callers choose only which page to fetch through
        // current.
        request.add("limit", 15);
        CallServer.get().add(request, mOnResponseListener);
    }
}
