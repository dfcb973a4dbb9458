/*
 * Pages through the users who liked a note, posting noteId with pageIndex and pageSize to
 * GET_NOTE_LIKE and parsing the "likes" array into User objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

// 获取动态点赞信息

public class GetNoteLikeRequest extends Request<List<User>> {
	private String noteId;
	private int pageIndex;
	private int pageSize;

	public GetNoteLikeRequest(Context context, String noteId, int pageIndex, int pageSize) {
		super(context, Urls.GET_NOTE_LIKE);
		this.noteId = noteId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// The map passed in is replaced, and noteId is put even when null.
		params = new HashMap<String, String>();
		params.put("noteId", this.noteId);
		params.put("pageIndex", String.valueOf(this.pageIndex));
		params.put("pageSize", String.valueOf(this.pageSize));
		return params;
	}

	@Override
	public List<User> convert(JsonObject response) {
		List<User> likes = null;
		Gson gson = new Gson();
		
		// The reply's "likes" entries are read as User, and a missing key returns null rather than
		// an empty list.
		likes = gson.fromJson(response.get("likes"), new TypeToken<ArrayList<User>>() {
        }.getType());
		
		return likes;
	}

}
