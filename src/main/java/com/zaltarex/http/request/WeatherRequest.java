/*
 * Asks for the weather in the city of the current location and parses the reply into a Weather
 * object with Gson.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.Weather;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class WeatherRequest extends Request<Weather> {
	public WeatherRequest(Context context) {
		super(context, Urls.GET_WEATHER);
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		Map<String, String> params = new HashMap<String, String>();
		// The location is read when the params are built, not when the request is created; without
		// a location, no cityName is sent.
		LocationManager.LocationEvent event = LocationManager.getLocation();
		if (event != null) {
			// Every 市 character is removed from the city name before it is sent.
			String cityName = event.getCity().replaceAll("市", "");
			params.put("cityName", cityName);
		}
		
		return params;
	}
	
	@Override
	public Weather convert(JsonObject jsonResult) {
		Gson gson = new Gson();
		// The JsonObject is turned back into text and then parsed again by Gson into Weather.
		Weather w = gson.fromJson(jsonResult.toString(), Weather.class);
		return w;
	}

}
