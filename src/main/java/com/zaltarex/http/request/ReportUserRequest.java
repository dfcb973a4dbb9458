/*
 * Sends a complaint carrying a userId and a reason to COMPLAINT_URL, the endpoint ReportRequest
 * uses when reporting a note. The reply is ignored and true is returned.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class ReportUserRequest extends Request<Boolean> {
	String userId,reason;
	
	public ReportUserRequest(Context context,String id,String reason) {
		super(context,Urls.COMPLAINT_URL);
		userId = id;
		this.reason = reason;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("userId", userId);
		map.put("reason", reason);
		return map;
	}

	@Override
	public Boolean convert(JsonObject jsonResult) {
		return true;
	}
}
