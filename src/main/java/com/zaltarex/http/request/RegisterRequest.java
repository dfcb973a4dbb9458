/*
 * Sends a registration form built from a User plus an SMS code and an optional invite code, and
 * hands the same User object back as the result. The GPS and address fields are read from the user
 * when the params are built, so setLocation must run before that point for them to carry values.
 */
package com.zaltarex.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.User;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class RegisterRequest extends Request<User> {
	User user;
	String smscode,inviteCode;
	
	public RegisterRequest(Context context,User u,String code,String inviteCode) {
		super(context, Urls.REGISTER_URL);
		user = u;
		this.smscode = code;
		this.inviteCode = inviteCode;
	}

	@Override
	public HashMap<String, String> buildParams(Map<String, String> file) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Entries from the caller's map go in first, so the fixed keys below overwrite any entry
		// with the same name.
		if (file != null) {
			params.putAll(file);
		}
		params.put("user_id", user.phone);
		params.put("user_pwd", user.userPassword);
		params.put("user_name", user.userName);
		if (!TextUtils.isEmpty(user.headIcon)) {
			params.put("head_icon", user.headIcon);
		}
		params.put("user_sex", user.sex);
		params.put("user_age", String.valueOf(user.age));
		params.put("user_height", String.valueOf(user.height));
		// A null weight or BMI is sent as "0.0" rather than omitted.
		params.put("user_weight", String.valueOf(user.weight == null ? 0.0f : user.weight));
		params.put("user_bmi",String.valueOf(user.bmi == null?0.0f:user.bmi));
		params.put("sms_code", smscode);
		
		// Missing coordinates become empty strings, so these keys are always present.
		params.put("user_gps_x", user.gpsX == null ? "" : String.valueOf(user.gpsX));
		params.put("user_gps_y", user.gpsY == null ? "" : String.valueOf(user.gpsY));
		params.put("user_address", user.address);
		
		if (!TextUtils.isEmpty(inviteCode)) {
			params.put("inviteCode", inviteCode);
		}
		
		return params;
	}

	/**
	 * Writes into the shared User instance, so the caller's object changes too; a null event
	 * leaves all three fields as they were. The address is built as "province-city".
	 */
	public void setLocation(LocationManager.LocationEvent location) {
		if (location != null) {
			user.gpsX = location.x;
			user.gpsY = location.y;
			user.address = location.province + "-" + location.city;
		}
	}
	
	
	@Override
	public User convert(JsonObject jsonResult) {
		return user;
	}

}
