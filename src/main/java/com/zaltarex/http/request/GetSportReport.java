/*
 * Pages through sport report items from SPORT_REPORT_URL, with sport type and report type as
 * optional filters, and parses the reply's "data" array into SportItem objects.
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

public class GetSportReport extends Request<List<SportItem>> {
	private String sportType;
	private String reportType;
	private int pageIndex;
	private int pageSize;

	public GetSportReport(Context context, String sportType, String reportType, int pageIndex, int pageSize) {
		super(context, Urls.SPORT_REPORT_URL);

		this.sportType = sportType;
		this.reportType = reportType;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		params = new HashMap<String, String>(3);
		// Each filter is sent only when non-null: new GetSportReport(ctx, null, "week", 1, 20)
		// sends reportType=week, pageIndex=1 and pageSize=20.
		if (null != sportType) {
			params.put("sportType", this.sportType);
		}
		
        if (null != reportType) {
            params.put("reportType", this.reportType);
        }
        
		// Paging is always sent, after any filters, on a fresh map that ignores the one passed in.
		params.put("pageIndex", String.valueOf(this.pageIndex));
		params.put("pageSize", String.valueOf(this.pageSize));
		
		return params;
	}

	@Override
	public List<SportItem> convert(JsonObject response) {
		List<SportItem> items = null;
		Gson gson = new Gson();

		items = gson.fromJson(response.get("data"), new TypeToken<ArrayList<SportItem>>() {
		        }.getType());
		return items;
	}
}
