/*
 * Loads today's weather for the current location and shows it here. Through static methods it also
 * supplies the weather icon to other screens. load first makes sure a location is known, then
 * request asks the server. Every success is kept in the static weather field and broadcast locally
 * with its icon, after which the given listener, if any, hears the raw result. getWeatherResId
 * maps weather text to an icon, and isPolluted reads the pollution value as an index.
 */
package com.zaltarex.sport;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.WeatherAction;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.Weather;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Today's weather in the current city. Each weather loaded is also broadcast locally as
 * WEATHER_UPDATE with its icon in "weatherResId", so the home page icon follows it.
 */
@EActivity(R.layout.activity_weather)
public class WeatherActivity extends BaseActivity {

	/**
	 * Sent only through LocalBroadcastManager, so only receivers registered there in this process
	 * get it.
	 */
	public static final String ACTION_WEATHER_UPDATE = "com.zaltarex.sport.WEATHER_UPDATE";

	/** The last weather loaded, or null. */
	private static Weather weather;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.weatherImage)
	protected ImageView weatherImage;
	@ViewById(R.id.weatherText)
	protected TextView weatherText;
	@ViewById(R.id.weatherTemp1)
	protected TextView weatherTemp1;
	@ViewById(R.id.weatherTemp2)
	protected TextView weatherTemp2;
	@ViewById(R.id.weatherDescription)
	protected TextView weatherDescription;

	@AfterViews
	protected void afterViews() {
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.title_weather);
		// A weather kept from an earlier load fills the screen at once, before the fresh one
		// arrives.
		if (weather != null) {
			show(weather);
		}
		load(this, new Request.OnResultListener<Weather>() {
			@Override
			public void onResult(int status, ServerError error, Weather result, Object... extra) {
				// The answer may arrive after the user has left, and nothing is drawn then.
				if (isFinishing()) {
					return;
				}
				if (status == 1 && result != null) {
					show(result);
				} else if (error != null && !TextUtils.isEmpty(error.info)) {
					showToast(error.info);
				} else {
					showToast(R.string.load_failure);
				}
			}
		});
	}

	private void show(Weather w) {
		weatherImage.setImageResource(getWeatherResId(w));
		weatherText.setText(w.weather);
		// Temperatures are shown as given with a degree sign, so 28 and 19 become 28° and 19°.
		weatherTemp1.setText(w.maxTemperature + "°");
		weatherTemp2.setText(w.minTemperature + "°");
		// A missing pollution value shows as blank and counts as not polluted.
		String pollution = w.pollution == null ? "" : w.pollution;
		weatherDescription.setText(getString(isPolluted(pollution) ? R.string.air_quality_bad : R.string.air_quality, pollution));
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	/**
	 * Shows weatherResId in imageView. With -1 it shows the icon of the last weather loaded and
	 * loads the weather again; the new icon then comes with WEATHER_UPDATE.
	 */
	public static void setWeather(Context context, ImageView imageView, int weatherResId) {
		// -1 means the caller has no icon yet. If no weather has been kept, getWeatherResId gives
		// the sun icon until the broadcast arrives.
		if (weatherResId == -1) {
			imageView.setImageResource(getWeatherResId(weather));
			// The application context is handed to the location and request callbacks instead of
			// the caller's. No listener is needed because the broadcast carries the result.
			load(context.getApplicationContext(), null);
		} else {
			imageView.setImageResource(weatherResId);
		}
	}

	/**
	 * The icon for a weather text (the server's Chinese words or English ones); sun when unknown.
	 */
	public static int getWeatherResId(Weather w) {
		// Lower-casing with Locale.US makes the English matching independent of the device
		// language. Check order decides mixed text: "rain and snow" gives snow, and "cloudy with
		// rain" gives rain.
		String text = w == null || w.weather == null ? "" : w.weather.toLowerCase(Locale.US);
		if (text.contains("雪") || text.contains("snow")) {
			return R.drawable.zks_weather_snow;
		}
		if (text.contains("雨") || text.contains("rain")) {
			return R.drawable.zks_weather_rain;
		}
		if (text.contains("云") || text.contains("阴") || text.contains("cloud") || text.contains("overcast")) {
			return R.drawable.zks_weather_cloud;
		}
		return R.drawable.zks_weather_sun;
	}

	/**
	 * An air quality index above 100 is unhealthy.
	 */
	private static boolean isPolluted(String pollution) {
		try {
			// Text that is not a whole number counts as not polluted. For example, "150" is
			// polluted and "100" is not.
			return Integer.parseInt(pollution.trim()) > 100;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The weather is asked for the city of the current location, so a location is looked up
	 * first when none is known; without one the server picks the city.
	 */
	private static void load(final Context context, final Request.OnResultListener<Weather> listener) {
		// With a location already known, the request goes out at once.
		if (LocationManager.getLocation() != null) {
			request(context, listener);
			return;
		}
		LocationManager.requestLocation(new LocationManager.LocationListener() {
			@Override
			public void onReceiveLocation(LocationManager.LocationEvent event) {
				request(context, listener);
			}

			@Override
			public void onFailure() {
				// A failed lookup still sends the request, leaving the city to the server.
				request(context, listener);
			}
		});
	}

	private static void request(final Context context, final Request.OnResultListener<Weather> listener) {
		new WeatherAction(context).getWeather(new Request.OnResultListener<Weather>() {
			@Override
			public void onResult(int status, ServerError error, Weather result, Object... extra) {
				if (status == 1 && result != null) {
					// Failures leave the previously kept weather in place.
					weather = result;
					Intent intent = new Intent(ACTION_WEATHER_UPDATE);
					intent.putExtra("weatherResId", getWeatherResId(result));
					LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
				}
				// The listener also hears failures, with the same status, error and extras.
				if (listener != null) {
					listener.onResult(status, error, result, extra);
				}
			}
		});
	}
}
