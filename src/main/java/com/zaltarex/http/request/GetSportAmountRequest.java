/*
 * Loads sport amount items from SPORT_AMOUNT_URL, optionally for one sport type, and parses the
 * reply's "data" array into SportItem objects.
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

public class GetSportAmountRequest extends Request<List<SportItem>> {
    private String sportType;

    public GetSportAmountRequest(Context context, String sportType) {
        super(context, Urls.SPORT_AMOUNT_URL);

        this.sportType = sportType;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // With a sportType only that key is sent, so sportType "run" sends {sportType=run}; with
        // null, the request uses Request's default parameters built from the caller's map.
        if (null != sportType) {
            params = new HashMap<String, String>(1);
            params.put("sportType", this.sportType);
        } else {
            params = super.buildParams(params);
        }

        return params;
    }

    @Override
    public List<SportItem> convert(JsonObject response) {
        List<SportItem> items = null;
        Gson gson = new Gson();

        // A reply without "data" yields null rather than an empty list.
        items = gson.fromJson(response.get("data"), new TypeToken<ArrayList<SportItem>>() {
        }.getType());
        return items;
    }
}
