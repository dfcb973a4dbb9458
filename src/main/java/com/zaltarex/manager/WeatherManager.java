package com.zaltarex.manager;

import android.content.Context;

/**
 * Caches a Weather object with the time of the last request; getWeather returns the cached value,
 * which may be null.
 */
public class WeatherManager {
	
	private static long time;
	private static Weather weather;
	private static Context ctx;

	public static Weather getWeather() {
		return weather;
	}
	
	public static void requestWeather(Context context, String city) {
		// 1000 * 60 * 30 is 1,800,000 ms; with weather cached and a request 20 minutes ago,
		// nothing changes.
		if(weather == null
				|| System.currentTimeMillis() - time >= 1000 * 60 * 30) {
			time = System.currentTimeMillis();
			WeatherManager.ctx = context;
		}
	}
	
	public static class Weather {
		public String airQuality;
		public double minTemperature;
		public double maxTemperature;
		public String description;
	
		public Weather() {
			description = "";
		}
		
	}
}
