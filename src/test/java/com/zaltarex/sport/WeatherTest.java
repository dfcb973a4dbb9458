package com.zaltarex.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.HomeSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import backend.HomeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void weatherOfTheCityIsShownOnHomeAndOnItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's location singleton outlives a test with the application it was made for
        ReflectionHelpers.setStaticField(com.zaltarex.manager.LocationManager.class, "instance", null);
        com.zaltarex.manager.LocationManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "1 West Lake Road, Hangzhou");
        address.setAdminArea("Zhejiang");
        address.setLocality("Hangzhou市");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        HomeEndpoints.setWeather(server.backend(), "Hangzhou", "light rain", 18, 12, "135");
        HomeEndpoints.setWeather(server.backend(), "Beijing", "sunny", 25, 10, "40");
        HomeSupport.login(server.backend(), "13800000021");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        ImageView icon = main.findViewById(R.id.weather);
        BackendRule.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.zks_weather_rain);

        icon.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity_.class.getName(), opened.getComponent().getClassName());
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity_.class, opened).setup().get();
        TextView text = weather.findViewById(R.id.weatherText);
        BackendRule.await(() -> "light rain".contentEquals(text.getText()));
        assertEquals("18°", ((TextView) weather.findViewById(R.id.weatherTemp1)).getText().toString());
        assertEquals("12°", ((TextView) weather.findViewById(R.id.weatherTemp2)).getText().toString());
        assertEquals(weather.getString(R.string.air_quality_bad, "135"),
                ((TextView) weather.findViewById(R.id.weatherDescription)).getText().toString());
    }
}
