/*
 * Removes a friend by sending friendId to Urls.FRIEND_DELETE_URL and reports a Boolean result.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class DeleteFriendRequest extends Request<Boolean> {

	String friendId;
	
	public DeleteFriendRequest(Context context, String friendId) {
		super(context, Urls.FRIEND_DELETE_URL);
		this.friendId = friendId;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// Only friendId is put, although the map is sized for two entries; the passed params map
		// is not used.
		HashMap<String, String> param = new HashMap<String, String>(2);
		param.put("friendId", friendId);

		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// Returns true regardless of the json content.
		return true;
	}
	
	

}
