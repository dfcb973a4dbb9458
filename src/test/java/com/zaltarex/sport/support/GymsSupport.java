package com.zaltarex.sport.support;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Registers and logs in a user through the app's login; puts the device at a place. */
public final class GymsSupport {
    private GymsSupport() {
    }

    /** A new account, logged in through UserAction.login; answers the session's user. */
    public static User login(Backend backend, String phone, String name) {
        backend.addAccount(phone, "secret", name);
        User user = new User();
        user.phone = phone;
        user.userPassword = "secret";
        final int[] status = {0};
        new UserAction(RuntimeEnvironment.getApplication()).login(user, (s, error, data, args) -> status[0] = s);
        BackendRule.await(() -> status[0] != 0);
        if (status[0] != 1) {
            throw new AssertionError("login failed: " + status[0]);
        }
        return ZKApplication.getUser_2();
    }

    /** Picks the entry with this text in the popup list shown last. */
    public static void pickFromPopup(String title) {
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && ((TextView) item).getText().toString().equals(title)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup");
    }

    /** The device's GPS fix, with an address from the geocoder, as the app's location manager reads it. */
    public static void placeDeviceAt(double latitude, double longitude) throws ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        // the app's location singleton outlives a test under Robolectric: start it on this test's application
        Field instance = com.zaltarex.manager.LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.zaltarex.manager.LocationManager.init(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Test street 1");
        shadowOf(LocationClient.getGeocoder(context)).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        final boolean[] done = {false};
        com.zaltarex.manager.LocationManager.requestLocation(new com.zaltarex.manager.LocationManager.LocationListener() {
            @Override
            public void onFailure() {
                done[0] = true;
            }

            @Override
            public void onReceiveLocation(com.zaltarex.manager.LocationManager.LocationEvent event) {
                done[0] = true;
            }
        });
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        BackendRule.await(() -> done[0]);
    }
}
