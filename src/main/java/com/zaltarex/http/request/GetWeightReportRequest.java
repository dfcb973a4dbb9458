/*
 * Fetches a page of weight report entries, optionally filtered by report type. It parses the
 * reply's "data" array into SportItem objects, the same shape the sport summary uses.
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
 * 获取体重报告
 */
public class GetWeightReportRequest extends Request<List<SportItem>> {
    private String reportType;
    private int pageIndex;
    private int pageSize;

    public GetWeightReportRequest(Context context, String type, int pageIndex, int pageSize) {
        super(context, Urls.WEIGHT_REPORT_URL);
        this.reportType = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // A capacity of 3 covers the optional type plus the two paging fields.
        params = new HashMap<String, String>(3);
        // A null type is left out entirely rather than sent. For example, (null, 1, 10) sends only
        // pageIndex "1" and pageSize "10".
        if (null != reportType) {
            params.put("reportType", reportType);
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    @Override
    public List<SportItem> convert(JsonObject data) {
        Gson gson = new Gson();
        ArrayList<SportItem> items = gson.fromJson(data.get("data"), new TypeToken<ArrayList<SportItem>>() {
        }.getType());
        return items;
    }
}
