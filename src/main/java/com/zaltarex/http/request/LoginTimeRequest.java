/*
 * Fetches the server time used for login and wraps it in a one-entry map keyed "time", the key
 * LoginRequest reads from its params.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 获取登录用的服务器时间
 */
public class LoginTimeRequest extends Request<Map<String, String>> {
    public LoginTimeRequest(Context context) {
        super(context, Urls.LOGIN_TIME);
    }

    @Override
    public HashMap<String, String> convert(JsonObject data) {
        HashMap<String, String> userInfo = null;
        String time = null;

        // The value comes from the reply's "INFO" field. If that field is absent, the method
        // returns null rather than an empty map.
        time = data.get("INFO") == null ? null : data.get("INFO").getAsString();
        if (null != time) {
            userInfo = new HashMap<>(1);
            userInfo.put("time", time);
        }
        return userInfo;
    }
}
