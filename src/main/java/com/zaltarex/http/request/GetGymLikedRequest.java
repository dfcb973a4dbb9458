/*
 * Asks IS_GYM_LIKED_URL whether the gym with the given id is liked, sending only gymId and reading
 * the boolean "isLike" from the reply.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetGymLikedRequest extends Request<Boolean> {

	private String gymId;
	
	public GetGymLikedRequest(Context context, String gymId) {
		super(context, Urls.IS_GYM_LIKED_URL);
		this.gymId = gymId;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("gymId", gymId);
		return maps;
	}

	@Override
	public Boolean convert(JsonObject response) {
		JsonElement element = response.get("isLike");
		// A reply without "isLike" counts as not liked, so a missing key gives false.
		return null == element ? false : element.getAsBoolean();
	}
}
