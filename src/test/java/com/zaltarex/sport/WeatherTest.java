/*
 * Drives the home screen's weather flow against the backend that BackendRule serves. The test
 * seeds the device position and two cities' weather and logs a user in, then waits until
 * MainActivity has loaded the weather icon. Tapping the icon must start WeatherActivity_, which is
 * rebuilt from that intent and checked for condition text, both temperatures and the air line.
 */
package com.zaltarex.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.HomeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void weatherOfTheCityIsShownOnHomeAndOnItsScreen() {
        // The located city name carries a suffix that the seeded Hangzhou entry lacks, so the rain
        // icon appears only if the app matches the two; Beijing's sunny entry is the wrong answer.
        AccountSupport.deviceAt(30.25, 120.16, "Zhejiang", "Hangzhou市");
        HomeEndpoints.setWeather(server.backend(), "Hangzhou", "light rain", 18, 12, "135");
        HomeEndpoints.setWeather(server.backend(), "Beijing", "sunny", 25, 10, "40");
        AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 70);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ImageView icon = main.findViewById(R.id.weather);
        // The icon is set after an asynchronous request, so the test polls until the drawable
        // comes from the rain resource instead of reading it at once.
        BackendRule.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.zks_weather_rain);

        icon.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity_.class.getName(), opened.getComponent().getClassName());
        // The captured intent is replayed into a built activity, so the weather screen gets
        // exactly the extras the home screen gave it.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity_.class, opened).setup().get();
        TextView text = weather.findViewById(R.id.weatherText);
        BackendRule.await(() -> "light rain".contentEquals(text.getText()));
        // Both temperatures are shown with a trailing degree sign, high first, in the order
        // seeded.
        assertEquals("18°", ((TextView) weather.findViewById(R.id.weatherTemp1)).getText().toString());
        assertEquals("12°", ((TextView) weather.findViewById(R.id.weatherTemp2)).getText().toString());
        // The seeded air value "135" must select the bad-quality string and appear in it
        // unchanged.
        assertEquals(weather.getString(R.string.air_quality_bad, "135"),
                ((TextView) weather.findViewById(R.id.weatherDescription)).getText().toString());
    }
}
