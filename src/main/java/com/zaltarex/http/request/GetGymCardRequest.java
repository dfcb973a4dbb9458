/*
 * Lists the cards offered by one gym from Urls.GET_GYM_CARDS, one page at a time, and parses the
 * cards array into Card beans. Unlike GetCardInfoRequest, which maps one card from the top-level
 * reply, this reads a nested list.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetGymCardRequest extends Request<List<Card>> {

	private int pageIndex;
	private int pageSize;
	private String gymId;

	public GetGymCardRequest(Context context, String gymId, int pageIndex, int pageSize) {
		super(context, Urls.GET_GYM_CARDS);
		this.gymId = gymId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// The paging numbers are sent as decimal strings, and gymId is put even if null. For
		// example, gymId "g1" with page 1 and size 10 sends pageIndex "1", pageSize "10" and gymId
		// "g1".
		param.put("pageIndex", String.valueOf(pageIndex));
		param.put("pageSize", String.valueOf(pageSize));
		param.put("gymId", gymId);

		return param;
	}

	@Override
	public List<Card> convert(JsonObject json) {
		Gson gson = new Gson();
		// A missing cards key gives null, so callers should not assume an empty list.
		ArrayList<Card> result = gson.fromJson(
				json.get("cards"),
				new TypeToken<ArrayList<Card>>() {}.getType());
		return result;
	}

}
