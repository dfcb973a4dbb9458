/*
 * Fetches weather by queuing a WeatherRequest with the caller's listener attached directly,
 * without the login-check wrapper most user calls use; context comes from BaseAction.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.WeatherRequest;
import com.zaltarex.sport.bean.Weather;

public class WeatherAction extends BaseAction {

	public WeatherAction(Context context) {
		super(context);
	}
	
	public void getWeather(Request.OnResultListener<Weather> lis) {
		WeatherRequest request = new WeatherRequest(context);
        request.setOnResultListener(lis);
        RequestManager.add(context, request);
	}

}
