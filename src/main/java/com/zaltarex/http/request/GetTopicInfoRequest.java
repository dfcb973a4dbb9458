/*
 * Sends one topic name to the topic-info endpoint and maps the "noteTopic" object of the reply
 * onto a Topic.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Topic;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 获取话题信息
 */
public class GetTopicInfoRequest extends Request<Topic> {
    String topic = null;

    public GetTopicInfoRequest(Context context, String topic) {
        super(context, Urls.GET_TOPIC_INFO);
        this.topic = topic;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // The incoming map is discarded. Only the topic is sent, even when it is null.
        params = new HashMap<String, String>(1);
        params.put("topic", topic);
        return params;
    }

    @Override
    public Topic convert(JsonObject data) {
        Gson gson = new Gson();
        // This local variable shadows the topic field. It holds the parsed result, not the query.
        Topic topic = gson.fromJson(data.get("noteTopic"), Topic.class);
        return topic;
    }
}
