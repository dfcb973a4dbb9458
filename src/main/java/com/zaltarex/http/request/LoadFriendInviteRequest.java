/*
 * Fetches incoming friend requests using only the base request's parameters. It turns the
 * "requests" array of the reply into InviteMessage objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;
import com.zaltarex.http.action.Urls;

/**
 * 获取添加好友的请求
 */
public class LoadFriendInviteRequest extends Request<List<InviteMessage>> {
    public LoadFriendInviteRequest(Context context) {
        super(context, Urls.FRIEND_GETREQUEST_URL);
    }

    @Override
    public List<InviteMessage> convert(JsonObject data) {
        Gson gson = new Gson();
        // Returns null if "requests" is missing, and an empty list if it is an empty array.
        ArrayList<InviteMessage> users = gson.fromJson(data.get("requests"), new TypeToken<ArrayList<InviteMessage>>() {
        }.getType());
        return users;
    }
}
