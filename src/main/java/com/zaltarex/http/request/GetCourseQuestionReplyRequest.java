/*
 * Lists the replies to one course question from Urls.LIST_COURSE_QUESTION_REPLY, one page at a
 * time, and parses them into NoteReply beans. The caller chooses both the page number and the page
 * size. convert reads the replys array.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.NoteReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetCourseQuestionReplyRequest extends Request<List<NoteReply>> {
		private String questionId;
		private int pageIndex, pageSize;

		public GetCourseQuestionReplyRequest(Context context, String questionId,
				int page, int pageSize) {
			super(context, Urls.LIST_COURSE_QUESTION_REPLY);	
			this.questionId = questionId;
			// The page argument is stored as pageIndex and sent unchanged, so whether counting
			// starts at 0 or 1 is up to the caller and the server.
			pageIndex = page;
			this.pageSize = pageSize;
		}

		@Override
		public Map<String, String> buildParams(Map<String, String> params) {
			Map<String, String> param = new HashMap<String, String>(4);
			// Sends three keys, with the numbers as decimal strings. For example, page 2 with size
			// 20 sends pageIndex "2" and pageSize "20".
			param.put("questionId", questionId);
			param.put("pageIndex", String.valueOf(pageIndex));
			param.put("pageSize", String.valueOf(pageSize));
			return param;
		}

		@Override
		public List<NoteReply> convert(JsonObject json) {
			Gson gson = new Gson();
			// A missing replys key yields null rather than an empty list.
			ArrayList<NoteReply> result = gson.fromJson(
					json.get("replys"),
					new TypeToken<ArrayList<NoteReply>>() {}.getType());
			return result;
		}

}
