/*
 * Pages through the user's sport history from GET_SPORT_HISTORY, sending only pageIndex and
 * pageSize, and parses the reply's "sports" array into an ArrayList of SportItem.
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
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetSportHistoryRequest extends Request<ArrayList<SportItem>> {

    int pageIndex = 1;
    int pageSize = 30;

    public GetSportHistoryRequest(Context context,int pageIndex,int pageSize) {
        super(context, Urls.GET_SPORT_HISTORY);
        this.pageIndex=pageIndex;
        this.pageSize=pageSize;
    }
    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // The caller's map is replaced, and only the two paging values are sent.
        params = new HashMap<String, String>(2);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    @Override
    public ArrayList<SportItem> convert(JsonObject response) {
        ArrayList<SportItem> items = null;
        Gson gson = new Gson();
        // Unlike the other sport requests, this one reads "sports" rather than "data", and a
        // missing key yields null.
        items = gson.fromJson(response.get("sports"), new TypeToken<ArrayList<SportItem>>() {
        }.getType());
        return items;
    }
}
