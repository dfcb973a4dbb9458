/*
 * Sends a friend request to one target user and yields true for any converted reply, ignoring its
 * body.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 添加好友
 */
public class InviteFriendRequest extends Request<Boolean> {
    String toUserId = null;

    public InviteFriendRequest(Context context, String toUserId) {
        super(context, Urls.FRIEND_ADD_URL);
        this.toUserId = toUserId;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // Only toUserId is sent. A null id is still put into the map.
        params = new HashMap<String, String>(2);
        params.put("toUserId", toUserId);
        return params;
    }

    @Override
    public Boolean convert(JsonObject data) {
        return true;
    }
}
