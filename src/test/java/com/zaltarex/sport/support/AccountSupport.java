/*
 * Drives the app the way a user would, for tests. It creates accounts in the backend and logs them
 * in through the app's own login action. It also sends taps, menu choices, a picked and cropped
 * picture and a location fix through Robolectric's shadows. The login and location steps run the
 * main looper themselves, so the asynchronous answers have arrived before they return. Each step
 * fails the test with an assertion if the expected outcome never comes. The only state kept
 * between calls is the static phone counter.
 */
package com.zaltarex.sport.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.baidu.location.LocationClient;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;
import backend.Backend;
import eu.janmuller.android.simplecropimage.CropImage;

/** Shared steps of the tests: a logged-in user, taps, menus, a picked picture, the device's place. */
public final class AccountSupport {
    /**
     * Static, so it keeps counting across tests in the same JVM even though each test gets a new
     * backend; every account gets a different number.
     */
    private static int nextPhone = 1000;

    private AccountSupport() {
    }

    /** A new account in the backend with a phone number of its own (password "secret1"). */
    public static Account account(Backend backend, String name, String sex) {
        // The first call gives "13800001000", the next "13800001001", and so on.
        Account account = backend.addAccount("1380000" + nextPhone++, "secret1", name);
        account.sex = sex;
        return account;
    }

    /** A new account with this body (age, height in cm, weight in kg; 0 for none), logged in through the app. */
    public static Account logIn(Backend backend, String name, String sex, int age, float height, float weight) {
        Account account = account(backend, name, sex);
        account.age = age;
        account.height = height;
        account.weight = weight;
        // The app logs in with the account's phone and password. Comparing userIds checks that the
        // session the app now holds belongs to this account.
        assertEquals(account.userId, logIn(account.phone, account.password).userId);
        return account;
    }

    /** Logs the phone in through the app's UserAction, as the login screen does; answers the session's user. */
    public static User logIn(String phone, String password) {
        User user = new User();
        user.phone = phone;
        user.userPassword = password;
        // MIN_VALUE marks "no answer yet", since no real status takes that value; the listener
        // overwrites it with the status the app reports.
        AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        new UserAction(RuntimeEnvironment.getApplication()).login(user,
                (Request.OnResultListener<User>) (s, error, result, extra) -> status.set(s));
        // Runs the main looper until the listener has fired. This fails after 10 s if it never
        // does.
        BackendRule.await(() -> status.get() != Integer.MIN_VALUE);
        // Status 1 is the only one accepted as a successful login.
        assertEquals("login status", 1, status.get());
        // The user is read back from the app's session rather than from the result passed to the
        // listener.
        return com.zaltarex.sport.ZKApplication.getUser_2();
    }

    /** A tap: a finger on the view and lifted off (what the register form's fields and the switches listen to). */
    public static void touchUp(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events are at (1,1), just inside the view's top-left corner, so the view takes them
        // as its own.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The lift comes 50 ms after the press, which is short enough to count as a tap rather
        // than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Clicks the entry with this text in the popup list or menu on screen. */
    public static void choose(String entry) {
        // Only the most recently shown popup is searched, so call this after the menu is open and
        // before any other popup appears.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup on screen", popup);
        ViewGroup list = (ViewGroup) popup.getContentView();
        // Only direct children of the popup's content view are checked, and the first TextView
        // whose text equals the entry is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && entry.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** A w x h PNG in the cache folder, as a gallery hands a picture over. */
    public static Uri picture(int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        // The name comes from the size, so pictures of different sizes get separate files; asking
        // again for the same size overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value plays no part for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * After the camera/gallery menu: the gallery answers the activity's request with the picture,
     * then the crop screen runs on the copy and its answer goes back to the activity.
     */
    public static void galleryAndCrop(Activity activity, String photosEntry, Uri picture) {
        // Step order matters: pick the photos entry, answer the chooser, and only then does the
        // activity start the crop request.
        choose(photosEntry);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The picture's Uri goes back as the intent data, as a gallery returns it, with RESULT_OK.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // Empties the started-activities queue so the next getNextStartedActivity in a test sees
        // only activities started after this method.
        while (shadow.getNextStartedActivity() != null) {
            // the requests above were started activities too
        }
        // setup() runs the crop activity through its lifecycle; whatever result code and intent it
        // has set by then are passed back to the caller's activity unchanged.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * The device is at lat/lon in the province and city: the app's location manager (made for this
     * test's application by BackendRule) gets that fix with its address, as at the app's start.
     */
    public static void deviceAt(double lat, double lon, String province, String city) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so the location request that follows is allowed to run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setAddressLine(0, city + ", " + province);
        // The geocoder answers every lookup with this one address, whatever coordinates it is
        // asked about.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The fix is placed on the system location service before the app asks, so the request
        // below finds it.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The app's own LocationManager, which is not android.location.LocationManager, starts its
        // request here, as it does when the app starts.
        LocationManager.requestLocation(null);
        // Idling delivers the fix and the address lookup queued on the main looper; the assert
        // then checks the app stored the fix.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no fix", LocationManager.getLocation());
    }
}
