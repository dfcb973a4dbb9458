/*
 * Uploads the given location as address, GPSX and GPSY, and returns the raw reply JSON as text.
 * With a null event, an empty map is sent.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.manager.LocationManager;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class UpdateLocationRequest extends Request<String> {
	private LocationManager.LocationEvent event;
	
	public UpdateLocationRequest(Context context,LocationManager.LocationEvent event) {
		super(context,Urls.UPLOAD_LOCATION);
		this.event = event;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		Map<String, String> map = new HashMap<String, String>();
		if (event != null) {
			// Here the address joins province and city with " - ", spaces included; GPSX carries
			// latitude and GPSY longitude.
			map.put("address", event.getProvince()+" - "+event.getCity());
			map.put("GPSX", String.valueOf(event.getLatitude()));
			map.put("GPSY", String.valueOf(event.getLongitude()));
		}
		return map;
	}

	@Override
	public String convert(JsonObject jsonResult) {
		return jsonResult.toString();
	}
}
