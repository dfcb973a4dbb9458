/*
 * Sends one userId parameter to the Urls.ADD_BLACK endpoint and reports the outcome as a Boolean.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class AddFriendToBlackListRequest extends Request<Boolean> {

	String userId;
	
	public AddFriendToBlackListRequest(Context context, String userId) {
		super(context, Urls.ADD_BLACK);
		this.userId = userId;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// The incoming params map is ignored, and a fresh one-entry map holding only userId is
		// returned in its place.
		HashMap<String, String> param = new HashMap<String, String>(1);
		param.put("userId", userId);

		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// Returns true for any parsed reply without reading its fields.
		return true;
	}	
}
