/*
 * Fetches one course by id from Urls.GET_COURSE_BY_ID and maps the reply object onto a Course.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Course;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetCourseInfoRequest extends Request<Course>{
	
	private String id;
	
	public GetCourseInfoRequest(Context context, String id) {
		super(context, Urls.GET_COURSE_BY_ID);
		this.id = id;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// A null id sends no courseId key at all.
		if (id != null) param.put("courseId", id);

		return param;
	}

	@Override
	public Course convert(JsonObject json) {
		Gson gson = new Gson();
		// The full top-level reply is deserialized, so Course field names must match the top-level
		// keys. A new Gson instance is built on each call.
		Course course= gson.fromJson(json, Course.class);
		return course;
	}
}
