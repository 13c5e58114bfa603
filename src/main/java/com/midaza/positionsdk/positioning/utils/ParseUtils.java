/*
 * Builds the JSON request body for a positioning query from scanned beacons. Each beacon becomes
 * an object with an identifier, signal strength and transmit power in the "ble" array. The device
 * id, the movement flag from GyroscopeManager and two fixed fields are added at the top level.
 * Returns null if the device id is empty or a JSONException occurs.
 */
package com.midaza.positionsdk.positioning.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.midaza.positionsdk.positioning.blescan.bean.Beacon;
import com.midaza.positionsdk.positioning.blescan.gyroscope.GyroscopeManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
    public static final String TAG=ParseUtils.class.getSimpleName();

    public static String getJsonString(List<Beacon> listBean, Context context){
        JSONObject objRequest = null;
        String strBeaconListJson = null;
        try {
            //create ble json object
            objRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<listBean.size();i++){
                JSONObject jsonObject = new JSONObject();
                // The "mac" field holds major and minor joined by a colon, e.g. major 10001 and
                // minor 5 give "10001:5".
                jsonObject.put("mac",listBean.get(i).getMajor() + ":" + listBean.get(i).getMinor());
                jsonObject.put("rssi",listBean.get(i).getRssi());
                jsonObject.put("txpower",listBean.get(i).getMeasuredPower());
                jsonArray.put(jsonObject);
            }
            objRequest.put("ble",jsonArray);
            //get device id
            String deviceId = DeviceHelper.getDeviceId(context);
            // An empty id aborts with null, the same result a JSONException gives, since
            // strBeaconListJson is then never assigned.
            if(TextUtils.isEmpty(deviceId)){
                Log.d(TAG,"getJsonString: mac地址获取不到");
                return null;
            }
            //附加数据
            objRequest.put("userid",deviceId);//add user id
            // Sends the movement state as 1 when moving and 0 otherwise.
            objRequest.put("move",GyroscopeManager.get().isMove()?1:0);
            objRequest.put("rsp",1);
            objRequest.put("sys",0);
            strBeaconListJson = objRequest.toString();
            Log.d(TAG,"getJsonString: " + strBeaconListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strBeaconListJson;
    }
}
