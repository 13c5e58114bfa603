/*
 * Sends a comment as a JSON POST body to a fixed endpoint with NoHttp. The request is created as a
 * JSONObject request and handed to CallServer.get().add together with the caller's listener.
 */
package com.midaza.globefish.net;

import com.midaza.huayitonglib.http.CallServer;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import org.json.JSONObject;

public class HttpUtils {
    public static void requestFeedback(String key, OnResponseListener<JSONObject> mOnResponseListener) {
        //使用JsonObjectReqeust 可以把返回值直接解析成JSONObject发返回
        Request<JSONObject> request = NoHttp.createJsonObjectRequest("https://api.medguide.example/comment", RequestMethod.POST);

        request.setDefineRequestBodyForJson(getJsonBody(key));//请求体

        CallServer.get().add(request, mOnResponseListener);
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes the text. For example, he said "hi"
     * becomes "he said \"hi\"". A null key is written as JSON null. The userInfo object is the
     * same for every call.
     */
    public static String getJsonBody(String key) {
        return "{\n" +
                "  \"commentText\": " + (key == null ? "null" : JSONObject.quote(key)) + ",\n" +
                "  \"userInfo\": {\n" +
                "    \"avatarUrl\": \"string\",\n" +
                "    \"city\": \"string\",\n" +
                "    \"country\": \"string\",\n" +
                "    \"gender\": 0,\n" +
                "    \"language\": \"string\",\n" +
                "    \"nickName\": \"string\",\n" +
                "    \"province\": \"string\"\n" +
                "  }\n" +
                "}";
    }
}
