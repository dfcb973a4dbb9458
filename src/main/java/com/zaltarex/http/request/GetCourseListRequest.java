/*
 * Pages through courses and returns them as Course beans. The mode chooses between two list
 * endpoints, and effect, place and tools act as optional filters. A filter equal to its string
 * resource effect_0, place_0 or instrument_0 is not sent, so only other values reach the server.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetCourseListRequest extends Request<List<Course>> {

	private int pageIndex;
	/**
	 * Fixed at 30; no constructor argument changes it.
	 */
	private int pageSize = 30;
	private String effect;
	private String place;
	private String tools;

	/**
	 * MODE_FOCUSED picks Urls.GET_COURSE_MINE. Any other mode value, not only MODE_ALL, falls back
	 * to Urls.GET_COURSE_LIST.
	 */
	public static final int MODE_ALL = 0;
	public static final int MODE_FOCUSED = 1;
	
	public GetCourseListRequest(Context context, int pageIndex, String effect,
			String place, String tools,
			int mode) {
		super(context, mode == MODE_FOCUSED? Urls.GET_COURSE_MINE
				: Urls.GET_COURSE_LIST);
		this.pageIndex = pageIndex;
		this.effect = effect;
		this.place = place;
		this.tools = tools;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageIndex", String.valueOf(pageIndex));
		param.put("pageSize", String.valueOf(pageSize));

		// Each filter is sent only when it is non-null and differs from its resource string. For
		// example, an effect equal to R.string.effect_0 is omitted, while any other text is sent
		// as it is. These checks read context from the base class, so the Context passed in must
		// be non-null.
		if (effect != null && !effect.equals(context.getResources().getString(R.string.effect_0)))
			param.put("effect", effect);
		if (place != null && !place.equals(context.getResources().getString(R.string.place_0)))
			param.put("place", place);
		if (tools != null && !tools.equals(context.getResources().getString(R.string.instrument_0)))
			param.put("tools", tools);
		
		return param;
	}

	@Override
	public List<Course> convert(JsonObject json) {
		Gson gson = new Gson();
		// The list is read from the course key; a missing key gives null.
		ArrayList<Course> result = gson.fromJson(
				json.get("course"),
				new TypeToken<ArrayList<Course>>() {}.getType());
		return result;
	}
}
