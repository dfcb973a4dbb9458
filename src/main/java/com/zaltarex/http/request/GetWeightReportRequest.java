package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.SportItem;

import java.util.ArrayList;
import java.util.List;
import com.zaltarex.http.action.Urls;

/**
 * 获取体重报告
 */
public class GetWeightReportRequest extends Request<List<SportItem>> {
    public GetWeightReportRequest(Context context, String type, int pageIndex, int pageSize) {
        super(context, Urls.WEIGHT_REPORT_URL);

    }

    @Override
    public List<SportItem> convert(JsonObject data) {
        Gson gson = new Gson();
        ArrayList<SportItem> items = gson.fromJson(data.get("data"), new TypeToken<ArrayList<SportItem>>() {
        }.getType());
        return items;
    }
}
