/*
 * Deletes one course question reply by sending its replyId to Urls.DELETE_COURSE_QUESTION_REPLY.
 * The reply body is never inspected.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class DeleteCourseQuestionReplyRequest extends Request<Boolean>{
		private String replyId;
		
		public DeleteCourseQuestionReplyRequest(Context context, String replyId) {
			super(context, Urls.DELETE_COURSE_QUESTION_REPLY);	
			this.replyId = replyId;
		}

		@Override
		public Map<String, String> buildParams(Map<String, String> params) {
			// Builds a new one-entry map; the params argument is neither used nor merged.
			Map<String, String> param = new HashMap<String, String>(1);
			param.put("replyId", replyId);
			return param;
		}

		@Override
		public Boolean convert(JsonObject json) {
			// Any response that reaches convert counts as success, so this always returns true.
			return true;
		}
}
