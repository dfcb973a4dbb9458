/*
 * Claims a free card by sending its cardId to Urls.GET_FREE_CARD_BY_ID and reports a Boolean
 * result.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 领取指定的免费卡
 */
public class GetFreeCardRequest extends Request<Boolean> {

	String cardId;

	public GetFreeCardRequest(Context context, String cardId) {
		super(context, Urls.GET_FREE_CARD_BY_ID);
		this.cardId = cardId;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>(1);
		// Only cardId is sent; the params argument is not merged.
		param.put("cardId", cardId);
		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// Returns true whenever a reply is converted, without reading it.
		return true;
	}

}
