/*
 * Obtains a free course through Urls.COURSE_BUY_FREE_URL, sending the course id and the trade type
 * together.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetFreeCourseRequest extends Request<Boolean>{
	String courseId, tradeType;
	
	public GetFreeCourseRequest(Context context, String courseId, String tradeType) {
		super(context, Urls.COURSE_BUY_FREE_URL);
		this.courseId = courseId;
		this.tradeType = tradeType;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>(2);
		// Both keys are always put, even when a value is null; the incoming params map is ignored.
		param.put("courseId", courseId);
		param.put("tradeType", tradeType);
		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// Reaching convert counts as success; the reply body is not inspected.
		return true;
	}
}
