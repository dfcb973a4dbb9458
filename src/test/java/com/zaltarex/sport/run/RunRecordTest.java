/*
 * Robolectric test that drives the run screen end to end, using simulated GPS fixes from the
 * shadow LocationManager and Robolectric's paused main-looper clock. The start countdown, the
 * per-second timer, the lock animation and each fix all advance on that clock, so the steps run in
 * a fixed order: start, fixes, pause, side screens, resume, one more fix, finish. gpsFix moves the
 * clock one scan span and delivers a fix, and metres gives the expected distance with
 * Location.distanceBetween. After the finish dialog, the test waits for the stored record and
 * checks its minutes, kilometres, calories and serialized segments.
 */
package com.zaltarex.sport.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.google.gson.Gson;
import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.sport.CheckRunRecordActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.RunRecordActivity;
import com.zaltarex.sport.RunRecordActivity_;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.utils.running.GpsPathMapView;
import com.zaltarex.utils.running.Point;
import com.zaltarex.utils.running.Running;
import com.zaltarex.utils.running.RunningData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.List;

import backend.Account;

/** A run recorded from GPS fixes: pause and resume, the full-screen map, a photo, and the finish into a record. */
@RunWith(RobolectricTestRunner.class)
public class RunRecordTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void runFromFixesGivesDistanceTimeAndPath() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the screen is created, so it is already in place when the screen sets
        // itself up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // External storage is reported as mounted before the camera step, which expects a photo
        // file path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account user = AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 64);
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        ActivityController<RunRecordActivity_> controller = Robolectric.buildActivity(RunRecordActivity_.class).setup();
        RunRecordActivity activity = controller.get();

        activity.findViewById(R.id.pause).performClick(); // start: a four-second countdown
        // Five seconds covers the four-second countdown, so the run is recording before the first
        // fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // north along a meridian, then east
        double[][] fixes = {{31.2300, 121.4700}, {31.2310, 121.4700}, {31.2320, 121.4700}};
        for (double[] fix : fixes) {
            // Each fix comes five seconds after the previous one, so the three fixes span fifteen
            // seconds of run time.
            gpsFix(fix[0], fix[1]);
        }
        TextView distance = activity.findViewById(R.id.distance);
        // The distance text is refreshed on the timer tick, not on each fix, so the test polls
        // until the next tick shows it.
        BackendRule.await(() -> "0.1".equals(distance.getText().toString())); // the next second's tick

        activity.findViewById(R.id.pause).performClick(); // pause
        shadowOf(Looper.getMainLooper()).idle();
        // The time shown at pause, read as mm:ss; it feeds the seconds check near the end.
        String shown = ((TextView) activity.findViewById(R.id.time)).getText().toString();

        // lock: the map goes full screen until it is unlocked
        View unlock = activity.findViewById(R.id.ll_unlock);
        activity.findViewById(R.id.rl_lock).performClick();
        // One second lets the full-screen animation end before the unlock view's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, unlock.getVisibility());

        // a photo goes to a new post
        activity.findViewById(R.id.rl_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries no data, yet the post screen still gets a file path, so the photo
        // path comes from the run screen itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishedActivity.class.getName(), post.getComponent().getClassName());
        // Only the file name is checked; the directory depends on the storage setup.
        assertTrue(post.getStringExtra("file").endsWith("temp_image.jpg"));

        activity.findViewById(R.id.rl_record).performClick(); // the past runs
        // Side screens are only started, not built, so the run activity stays in the foreground.
        assertEquals(CheckRunRecordActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The third click on pause resumes. The next fix starts a second segment rather than
        // extending the first.
        activity.findViewById(R.id.pause).performClick(); // resume: a new segment from the last fix
        gpsFix(31.2320, 121.4710);

        // the drawn path: the last polyline holds both segments
        MapView map = (MapView) ((GpsPathMapView) activity.findViewById(R.id.mapview)).getChildAt(0);
        List<OverlayOptions> overlays = map.getMap().getOverlays();
        // The newest polyline holds the whole path, so only its last point is checked against the
        // converted new fix.
        List<com.baidu.mapapi.model.LatLng> drawn = ((PolylineOptions) overlays.get(overlays.size() - 1)).getPoints();
        assertEquals(GpsPathMapView.gc2bd(new com.baidu.mapapi.model.LatLng(31.2320, 121.4710)).longitude,
                drawn.get(drawn.size() - 1).longitude, 1e-9);

        activity.onBackPressed(); // finish: the dialog shows the calories, OK records the run
        // The first segment runs from its first fix to its last, and the second adds the eastward
        // leg: roughly 222 + 95 = 317 m at this latitude.
        double metres = metres(31.2300, 121.4700, 31.2320, 121.4700) + metres(31.2320, 121.4700, 31.2320, 121.4710);
        TextView kcal = ShadowDialog.getLatestDialog().findViewById(R.id.kcal);
        // The dialog shows metres × 64 / 800 to one decimal, so 317 m gives 25.4.
        assertEquals(String.format("%.1f", metres * 64 / 800), kcal.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // OK on the dialog finishes the screen, but the record is saved asynchronously, hence the
        // wait below.
        assertTrue(activity.isFinishing());

        SportDao dao = DaoFactory.createSportDao(app, user.userId);
        // The query returns null until a type-4 record with extra data exists.
        BackendRule.await(() -> dao.loadAllHasExtraByUserIdAndType(user.userId, 4) != null);
        Sport run = dao.loadAllHasExtraByUserIdAndType(user.userId, 4).get(0);
        // value is in kilometres, checked to within a metre.
        assertEquals(metres / 1000, run.value, 0.001);
        assertEquals(metres * 64 / 800, run.calorie, 0.01);
        // substring(3) drops the "mm:" part, so this holds only while the run is under a minute;
        // "00:20" gives 21 seconds.
        int seconds = Integer.parseInt(shown.substring(3)) + 1; // the screen shows the seconds before the tick
        // time is stored in minutes, so 21 seconds is 0.35.
        assertEquals(seconds / 60f, run.time, 1e-4);
        RunningData data = new Gson().fromJson(run.extra, RunningData.class);
        // Pausing and resuming split the path into two segments.
        assertEquals(2, data.getRunnings().size());
        List<Point> first = data.getRunnings().get(0).getPoints();
        assertEquals(31.2300, first.get(0).getLatitude(), 1e-9);
        assertEquals(31.2320, first.get(first.size() - 1).getLatitude(), 1e-9);
        Running second = data.getRunnings().get(1);
        assertEquals(2, second.getPoints().size());
        // The second point of the second segment is the new eastward fix.
        assertEquals(121.4710, second.getPoints().get(1).getLongitude(), 1e-9);
        // Ends the activity's lifecycle within the test.
        controller.pause().stop().destroy();
    }

    /** One GPS fix, a scan span (5 s) after the one before. */
    private static void gpsFix(double lat, double lng) {
        // Advances the looper clock first, so the times set below read the moved clocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Wall time and elapsed realtime both come from the shadowed clocks that idleFor moved.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Delivers the listener callbacks that the simulated location queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        // Fills result[0] with the distance in metres; the float is widened to double on return.
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
