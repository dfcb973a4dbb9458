/*
 * Fetches one page of users matching a keyword and parses the users array of the reply into Friend
 * objects. The keyword is stored through setExtra during parsing, so it travels with the result.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class SearchRequest extends Request<List<Friend>> {
	String keyword;
	int pageIndex,pageSize;
	
	public SearchRequest(Context context, int pageIndex,int pageSize,String keyword) {
		super(context, Urls.FRIEND_SEARCH_MORE);
		this.keyword = keyword;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	public HashMap<String, String> buildParams(Map<String, String> file) {
		HashMap<String, String> params = new HashMap<String, String>();
		// pageIndex and pageSize are sent exactly as given; their base and limits are set by the
		// caller.
		params.put("key", keyword);
		params.put("pageIndex",String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		return params;
	}

	@Override
	public List<Friend> convert(JsonObject jsonResult) {
		// Set before parsing, so the keyword is recorded even when the list comes back empty.
		setExtra(keyword);
		
		Gson gson = new Gson();
		// If the reply has no users key, Gson receives null and the method returns null rather
		// than an empty list.
		ArrayList<Friend> users = gson.fromJson(jsonResult.get("users"), new TypeToken<ArrayList<Friend>>(){}.getType());
		
		return users;
	}
}
