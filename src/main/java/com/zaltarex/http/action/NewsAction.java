/*
 * Fetches sports articles, stores a raw article string in preferences, and turns such a string
 * back into Articles on demand.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.NewsLoadRequest;
import com.zaltarex.sport.bean.Articles;
import com.zaltarex.utils.PreferencesUtils;

public class NewsAction extends BaseAction {

	public NewsAction(Context context) {
		super(context);
	}
	
	public void getSportNews(int skip, int limit, Request.OnResultListener<Articles> lis) {
		NewsLoadRequest request = new NewsLoadRequest(context, skip, limit);
		// Unlike the other actions, the caller's listener is attached directly, without an
		// OnLoginCheckResultListener wrapper.
		request.setOnResultListener(lis);
		RequestManager.add(context, request);
	}
	
	public void cache(String cache) {
		PreferencesUtils.putString(context, "cache", "article_cache", cache);
	}
	
	/**
	 * Does not read preferences itself: the caller supplies the string, null gives null, and
	 * malformed JSON makes Gson throw.
	 */
	public Articles getCacheArticles(String cache) {
		if (null == cache)
			return null;
		Gson gson = new Gson();
		Articles articles = gson.fromJson(cache, Articles.class);
		return articles;
	}
}
