/*
 * Asks whether a given user is on the blacklist and reads the answer from the reply's "isBlack"
 * flag.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 判断用户是否在好友黑名单中
 */
public class IsFriendInBlackListRequest extends Request<Boolean> {
    String userId = null;

    public IsFriendInBlackListRequest(Context context, String userId) {
        super(context, Urls.FRIEND_ISBLACK_URL);
        this.userId = userId;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // Only userId is sent and the passed map is replaced.
        params = new HashMap<String, String>(2);
        params.put("userId", userId);
        return params;
    }

    @Override
    public Boolean convert(JsonObject data) {
        JsonElement je = data.get("isBlack");
        // An absent "isBlack" field is read as false, so a reply without it reports the user as
        // not blacklisted.
        return je == null ? false : data.get("isBlack").getAsBoolean();
    }
}
