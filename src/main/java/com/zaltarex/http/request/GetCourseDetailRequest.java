/*
 * Loads a course's resources from Urls.GET_COURSE_DETAIL. convert parses two arrays from the
 * reply: details becomes the returned list, and musics, when non-empty, is stored through setExtra
 * for the caller to read separately.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.CourseResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetCourseDetailRequest extends Request<List<CourseResources>> {
	private String id;

	public GetCourseDetailRequest(Context context, String id) {
		super(context, Urls.GET_COURSE_DETAIL);
		this.id = id;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		// courseId is sent only when id is non-null.
		if (id != null) param.put("courseId", id);

		return param;
	}
	
	@Override
	public List<CourseResources> convert(JsonObject json) {
		Gson gson = new Gson();
		ArrayList<CourseResources> result = gson.fromJson(
				json.get("details"),
				new TypeToken<ArrayList<CourseResources>>() {}.getType());
		// musics is parsed with the same element type, CourseResources, as details.
		ArrayList<CourseResources> music = gson.fromJson(
				json.get("musics"),
				new TypeToken<ArrayList<CourseResources>>() {}.getType());
		// setExtra is skipped when musics is null or empty. For example, musics [] leaves the
		// extra unset while the details list is still returned.
		if (music != null && music.size() > 0) setExtra(music);
		return result;
	}
}
