/*
 * Asks the server to take one user off the blacklist by sending only userId; the reply body is
 * ignored and the result is always true.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class RemoveFriendFromBlackListRequest extends Request<Boolean> {
	String userId;
	
	public RemoveFriendFromBlackListRequest(Context context,String userId) { 
		super(context, Urls.REMOVE_BLACK);
		this.userId = userId;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("userId", userId);
		return params;
	}

	@Override
	public Boolean convert(JsonObject jsonResult) {
		return true;
	}
}
