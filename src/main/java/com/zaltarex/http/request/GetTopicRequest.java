/*
 * Fetches one page of topics and parses the "noteTopics" array into a list of Topic objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 获取话题
 */
public class GetTopicRequest extends Request<List<Topic>> {
    /**
     * These initial values are always overwritten by the constructor, which is the only way to set
     * them.
     */
    int pageIndex = 1;
    int pageSize = 20;

    public GetTopicRequest(Context context, int pageIndex, int pageSize) {
        super(context, Urls.GET_TOPIC);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // Any map passed in is ignored and the request carries just the two paging values as
        // strings. For example, page 3 of 20 sends pageIndex "3" and pageSize "20".
        params = new HashMap<String, String>(2);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    @Override
    public List<Topic> convert(JsonObject data) {
        Gson gson = new Gson();
        // Gson returns null when "noteTopics" is absent, so callers can get null rather than an
        // empty list.
        ArrayList<Topic> topics = gson.fromJson(data.get("noteTopics"), new TypeToken<ArrayList<Topic>>() {
        }.getType());
        return topics;
    }
}
