/*
 * Copies a location into plain fields at construction and sends them as GPSX, GPSY and address.
 * The reply is ignored and true is returned.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.manager.LocationManager;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class UploadLocationRequest extends Request<Boolean> {
	private double GPSX;
	private double GPSY;
	private String address;
	public UploadLocationRequest(Context context,LocationManager.LocationEvent location) {
		super(context, Urls.UPLOAD_LOCATION);
		if (location != null) {
			this.GPSX = location.x;
			this.GPSY = location.y;
			address = location.getProvince() + "-" + location.getCity();
		}
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		// A GPSX of exactly 0, which is also the value left when no location was given, falls back
		// to the base class params instead of sending coordinates.
		if (GPSX != 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("GPSX", String.valueOf(GPSX));
			map.put("GPSY", String.valueOf(GPSY));
			map.put("address", address);
			return map;
		} else {
			return super.buildParams(extra);
		}
		
	}

	@Override
	public Boolean convert(JsonObject jsonResult) {
		return true;
	}
}
