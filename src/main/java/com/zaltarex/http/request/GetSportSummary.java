/*
 * Requests the sport summary list and parses the reply's "data" array into SportItem objects. It
 * is unpaged, using the base request's parameters, unless a positive page index is given.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.SportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 获取运动汇总，pageIndex 大于 0 时按页请求
 */
public class GetSportSummary extends Request<List<SportItem>> {
    /**
     * Zero means unpaged. Only a value above zero makes buildParams send paging fields.
     */
    private int pageIndex = 0;
    private int pageSize = 0;

    public GetSportSummary(Context context) {
        super(context, Urls.SPORT_SUMMARY_URL);
    }

    public GetSportSummary(Context context, int pageIndex, int pageSize) {
        super(context, Urls.SPORT_SUMMARY_URL);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // For example (ctx, 2, 10) drops the incoming map and sends pageIndex "2" and pageSize
        // "10". The one-argument constructor leaves pageIndex at 0 and defers to the base
        // implementation.
        if (pageIndex > 0) {
            params = new HashMap<String, String>(2);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
        } else {
            params = super.buildParams(params);
        }
        return params;
    }

    @Override
    public List<SportItem> convert(JsonObject data) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds SportItem entries rather
        // than raw maps.
        ArrayList<SportItem> items = gson.fromJson(data.get("data"), new TypeToken<ArrayList<SportItem>>() {
        }.getType());
        return items;
    }
}
