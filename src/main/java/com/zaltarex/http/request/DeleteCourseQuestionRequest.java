/*
 * Deletes a course question by its id through Urls.DELETE_COURSE_QUESTION and reports a Boolean
 * result.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class DeleteCourseQuestionRequest extends Request<Boolean>{
	private String questionId;
	
	public DeleteCourseQuestionRequest(Context context, String questionId) {
		super(context, Urls.DELETE_COURSE_QUESTION);	
		this.questionId = questionId;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// The params argument is discarded and only questionId is sent. A null questionId is still
		// put, as a null value.
		Map<String, String> param = new HashMap<String, String>(1);
				
		param.put("questionId", questionId);
		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// Returns true whenever convert is reached, without reading json.
		return true;
	}

}
