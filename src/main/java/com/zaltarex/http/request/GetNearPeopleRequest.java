/*
 * Pages through users near a given position from GET_NEAR_PEOPLE, optionally filtered by sex. The
 * constructor stores the filter, coordinates and paging, buildParams turns them into string
 * parameters, and convert parses the "users" array into User objects.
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
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetNearPeopleRequest extends Request<ArrayList<User>> {

	String sex = null;
	double gpsX;
	double gpsY;
	int pageIndex;
	int pageSize;

	public GetNearPeopleRequest(Context context, String sex, double gpsX, double gpsY, int pageIndex, int pageSize) {
		super(context, Urls.GET_NEAR_PEOPLE);

		this.sex = sex;
		this.gpsX = gpsX;
		this.gpsY = gpsY;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		params = new HashMap<String, String>();
		// Without a sex value the key is omitted, so no filter is sent.
		if (null != sex) {
			params.put("sex", this.sex);
		}
		
		// Coordinates go out under the lowercase keys gpsx and gpsy via String.valueOf, so 31.2
		// becomes "31.2".
		params.put("gpsx", String.valueOf(this.gpsX));
		params.put("gpsy", String.valueOf(this.gpsY));
		params.put("pageIndex", String.valueOf(this.pageIndex));
		params.put("pageSize", String.valueOf(this.pageSize));
		return params;
	}

	@Override
	public ArrayList<User> convert(JsonObject response) {
		ArrayList<User> users = null;
		Gson gson = new Gson();

		users = gson.fromJson(response.get("users"), new TypeToken<ArrayList<User>>() {
		}.getType());
		return users;
	}
}
