/*
 * Asks Urls.CHECK_EXIST_URL whether a phone number is already registered.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 检查用户账号的可用性 是否被其他人注册过
 */
public class CheckUserExistRequest extends Request<Boolean> {
	String phone;

	public CheckUserExistRequest(Context context, String phone) {
		super(context, Urls.CHECK_EXIST_URL);
		this.phone = phone;
	}

	@Override
	public HashMap<String, String> buildParams(Map<String, String> params) {
		HashMap<String, String> map = new HashMap<>();
		// The phone is sent under the key userId, not under a phone key.
		map.put("userId", phone);
		return map;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// The server flag is inverted: flag true returns false and flag false returns true. A
		// missing flag returns null, so callers must handle a null Boolean before unboxing.
		return json.get("flag") == null ? null : !json.get("flag").getAsBoolean();
	}
}
