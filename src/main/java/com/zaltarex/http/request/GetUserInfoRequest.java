/*
 * Looks up one user's profile by id and deserialises the whole reply object, not a nested field,
 * into UserInfo.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 获取用户信息
 */
public class GetUserInfoRequest extends Request<UserInfo> {
    private String userId;

    public GetUserInfoRequest(Context context, String userId) {
        super(context, Urls.USERINFO_URL);

        this.userId = userId;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // Only userId is sent and the supplied map is dropped.
        params = new HashMap<String, String>(1);
        params.put("userId", userId);
        return params;
    }

    @Override
    public UserInfo convert(JsonObject data) {
        Gson gson = new Gson();
        // The entire data object maps onto UserInfo, so its fields must sit at the top level of
        // the reply.
        UserInfo userInfo = gson.fromJson(data, UserInfo.class);
        return userInfo;
    }
}
