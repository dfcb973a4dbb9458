/*
 * Pages through the questions asked on one course through Urls.LIST_COURSE_QUESTION and returns
 * them as CourseQuestion beans. The caller supplies the page number and page size, and convert
 * reads the questions array.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.CourseQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 获取指定的问题列表
 */
public class GetCourseQuestionRequest extends Request<List<CourseQuestion>> {
		private String courseId;
		private int pageIndex, pageSize;

		public GetCourseQuestionRequest(Context context, String courseId,
				int page, int pageSize) {
			super(context, Urls.LIST_COURSE_QUESTION);	
			this.courseId = courseId;
			// The constructor's page argument becomes pageIndex, and both numbers are sent exactly
			// as given, with no clamping or defaults.
			pageIndex = page;
			this.pageSize = pageSize;
		}

		@Override
		public Map<String, String> buildParams(Map<String, String> params) {
			Map<String, String> param = new HashMap<String, String>(3);
			// courseId is put even when null. For example, page 3 with size 15 sends pageIndex "3"
			// and pageSize "15".
			param.put("courseId", courseId);
			param.put("pageIndex", String.valueOf(pageIndex));
			param.put("pageSize", String.valueOf(pageSize));
			return param;
		}

		@Override
		public List<CourseQuestion> convert(JsonObject json) {
			Gson gson = new Gson();
			// A missing questions key makes Gson return null, so callers should not assume an
			// empty list.
			ArrayList<CourseQuestion> result = gson.fromJson(
					json.get("questions"),
					new TypeToken<ArrayList<CourseQuestion>>() {}.getType());
			return result;
		}

}
