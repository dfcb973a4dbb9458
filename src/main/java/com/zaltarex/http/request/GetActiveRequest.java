/*
 * Fetches the activity list from Urls.ACTIVITY_URL and maps it to Active beans. This class adds no
 * request parameters.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Active;

import java.util.ArrayList;
import java.util.List;
import com.zaltarex.http.action.Urls;

public class GetActiveRequest extends Request<List<Active>> {

	public GetActiveRequest(Context context) {
		super(context, Urls.ACTIVITY_URL);
	}

	@Override
	public List<Active> convert(JsonObject json) {
		Gson gson = new Gson();
		// The TypeToken keeps the generic element type so Gson builds Active objects. A missing
		// activitys key gives null, not an empty list.
		ArrayList<Active> result = gson.fromJson(
				json.get("activitys"),
				new TypeToken<ArrayList<Active>>() {}.getType());
		return result;
	}

}
