/*
 * Answers a pending friend invitation, identified by id, with a numeric state. Any converted reply
 * counts as success.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 处理好友邀请
 */
public class HandleFriendInviteRequest extends Request<Boolean> {
    int state = 0;
    String id = null;

    public HandleFriendInviteRequest(Context context, String id, int state) {
        super(context, Urls.FRIEND_HANLDEREQUEST_URL);
        this.id = id;
        this.state = state;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        params = new HashMap<String, String>(2);
        params.put("id", id);
        // The state goes out as its decimal string, so 1 becomes "1".
        params.put("state", String.valueOf(state));
        return params;
    }

    @Override
    public Boolean convert(JsonObject data) {
        // Any reply that reaches this method yields true. Its content is not read.
        return true;
    }
}
