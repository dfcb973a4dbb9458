/*
 * Loads one page of news articles and maps the whole reply object onto Articles.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Articles;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 加载新闻
 */
public class NewsLoadRequest extends Request<Articles> {
    private int pageIndex;
    private int pageSize;


    public NewsLoadRequest(Context context, int index, int pageSize) {
        super(context, Urls.FETCH_NEWS_URL);

        this.pageIndex = index;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // The page values are sent as strings and the incoming map is not kept.
        params = new HashMap<String, String>();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        return params;
    }

    @Override
    public Articles convert(JsonObject data) {
        Gson gson = new Gson();
        // The reply's top-level fields must match Articles, since no sub-element is selected.
        return gson.fromJson(data, Articles.class);
    }
}
