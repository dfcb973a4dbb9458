/*
 * Loads the user's cards from GET_MY_ALL_CARDS and parses the "cards" array into Card objects,
 * paged or unpaged depending on which constructor built the request.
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

// 获取我所有卡

public class GetMyAllCardRequest extends Request<List<Card>> {
	private int pageIndex;
	private int pageSize;

	public GetMyAllCardRequest(Context context, int pageIndex, int pageSize) {
		super(context, Urls.GET_MY_ALL_CARDS);

		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	/**
	 * Leaves pageIndex at 0, which makes buildParams fall back to Request's default parameters.
	 */
	public GetMyAllCardRequest(Context context) {
		super(context, Urls.GET_MY_ALL_CARDS);
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// Paging is sent only for pageIndex 1 or more: new GetMyAllCardRequest(ctx, 2, 20) sends
		// pageIndex=2 and pageSize=20, while pageIndex 0 defers to super.buildParams with the
		// caller's map.
		if(pageIndex >= 1){
			params = new HashMap<String, String>();
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
		}else{
			params = super.buildParams(params);
		}
		
		return params;
	}

	@Override
	public List<Card> convert(JsonObject response) {
		List<Card> cards = null;
		Gson gson = new Gson();

		cards = gson.fromJson(response.get("cards"), new TypeToken<ArrayList<Card>>() {
        }.getType());

		return cards;
	}
}
