/*
 * Pages through sport detail items from SPORT_DETAIL_URL, filtered by an optional type and a
 * record type, and parses the reply's "data" array into SportItem objects.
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

public class GetSportDetail extends Request<List<SportItem>> {
	private String type;
	private String recordType;
	private int pageIndex;
	private int pageSize;

	public GetSportDetail(Context context, String type, String recordType,
			int pageIndex, int pageSize) {
		super(context, Urls.SPORT_DETAIL_URL);

		this.type = type;
		this.recordType = recordType;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		params = new HashMap<String, String>(4);
		// type is left out when null, while recordType below is put even when null.
		if (null != type) {
			params.put("type", this.type);
		}

		params.put("recordType", this.recordType);
		// Paging values are sent as decimal strings, so pageIndex 2 becomes "2".
		params.put("pageIndex", String.valueOf(this.pageIndex));
		params.put("pageSize", String.valueOf(this.pageSize));

		return params;
	}

	@Override
	public List<SportItem> convert(JsonObject response) {
		List<SportItem> items = null;
		Gson gson = new Gson();

		// A missing "data" key yields null, not an empty list.
		items = gson.fromJson(response.get("data"),
				new TypeToken<ArrayList<SportItem>>() {
				}.getType());
		return items;
	}

}
