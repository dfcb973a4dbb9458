/*
 * Asks Urls.COURSE_ISATTEND_URL whether the course is attended and returns the isAttend flag.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetCourseAttendInfoRequest extends Request<Boolean>{
	
	private String id;

	public GetCourseAttendInfoRequest(Context context, String id) {
		super(context, Urls.COURSE_ISATTEND_URL);
		this.id = id;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// A null id leaves the map empty instead of sending courseId with no value.
		if (id != null) param.put("courseId", id);

		return param;
	}
	
	@Override
	public Boolean convert(JsonObject json) {
		  JsonElement jel = json.get("isAttend");
          // A missing isAttend key yields false rather than null, so callers cannot tell an absent
          // flag from a false one.
          return jel != null ? jel.getAsBoolean(): false;
	}
	
	

}
