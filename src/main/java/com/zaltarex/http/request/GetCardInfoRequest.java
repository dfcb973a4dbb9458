/*
 * Loads one card's details from Urls.GEt_CARD_INFO by cardId and maps the whole reply object onto
 * a Card.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Card;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetCardInfoRequest extends Request<Card>{
	String cardId;
	
	public GetCardInfoRequest(Context context, String cardId) {
		super(context, Urls.GEt_CARD_INFO);
		this.cardId = cardId;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// cardId is put even when null, and the params argument is ignored.
		param.put("cardId", cardId);
		return param;
	}

	@Override
	public Card convert(JsonObject json) {
		Gson gson = new Gson();
		// The top-level json is mapped directly, so Card fields must match the reply's top-level
		// keys. Gson skips keys that have no matching field.
		Card card = gson.fromJson(json, Card.class);
		return card;
	}

}
