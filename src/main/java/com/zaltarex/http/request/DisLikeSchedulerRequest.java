/*
 * Sends a dislike to Urls.DIS_LIKE_SCHEDULER and returns the raw reply as text.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class DisLikeSchedulerRequest extends Request<String>{
	private String courseId;
	
	public DisLikeSchedulerRequest (Context context, String courseId) {
		super(context, Urls.DIS_LIKE_SCHEDULER);
		this.courseId = courseId;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// The value passed to the constructor as courseId is sent under the key schedulerId.
		param.put("schedulerId", courseId);
		return param;
	}
	
	@Override
	public String convert(JsonObject json) {
		// Serializes the whole response object back to a JSON string and leaves any parsing to the
		// caller.
		return json.toString();
	}

}
