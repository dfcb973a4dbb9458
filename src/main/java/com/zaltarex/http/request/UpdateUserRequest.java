/*
 * Sends a user's profile fields to the account endpoint by adding them to the map the caller
 * passes in, and returns the reply JSON as text.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.User;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class UpdateUserRequest extends Request<String> {
	private User user;
	
	public UpdateUserRequest(Context context,User user) {
		super(context,Urls.MODIFY_ACCOUNT_URL);
		
		this.user = user;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> map) {
		// A non-null map is filled in place, so the caller's map gains these keys and loses any
		// earlier values under the same names.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		
		if (user != null) {
			map.put("userId", user.userId);
			// The user's current password is sent under oldPwd.
			map.put("oldPwd", user.userPassword);
			map.put("userName", user.userName);
			map.put("sex", user.sex);
			map.put("age", String.valueOf(user.age));
			map.put("height", String.valueOf(user.height));
			map.put("weight", String.valueOf(user.weight));
		}
		
		return map;
	}

	@Override
	public String convert(JsonObject jsonResult) {
		return jsonResult.toString();
	}
}
