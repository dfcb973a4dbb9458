/*
 * Fetches one gym by id from GET_GYM_BY_ID and turns the reply into a Gym. buildParams sends the
 * id as gymId, and convert reads the gym from a nested "gym" object when there is one, or from the
 * whole reply body otherwise.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Gym;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetGymInfoRequest extends Request<Gym> {
	private String id;

	public GetGymInfoRequest(Context context, String id) {
		super(context, Urls.GET_GYM_BY_ID);
		this.id = id;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// Any map passed in is replaced, so only gymId is sent, and nothing at all when id is
		// null.
		params = new HashMap<String, String>();
        if (id != null) {
            params.put("gymId", this.id);
        }
        return params;
	}
	
	@Override
	public Gym convert(JsonObject response) {
		Gym gym = null;
		Gson gson = new Gson();
		
		JsonElement jel = response.get("gym");
		if (jel != null) {
			try {
				gym = gson.fromJson(jel, Gym.class);
			} catch (Exception e) {
				// If the "gym" element cannot be parsed as a Gym, the top-level reply is parsed
				// instead.
				gym = gson.fromJson(response, Gym.class);
			}
		} else {
			gym = gson.fromJson(response, Gym.class);
		}
		return gym;
	}
}
