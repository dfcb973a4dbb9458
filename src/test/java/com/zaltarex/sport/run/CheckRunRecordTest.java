/*
 * Robolectric test of the past-runs screen. It writes two running records straight into the user's
 * local sport store, each carrying its GPS segments as Gson JSON. It then opens the screen and
 * reads back what the map overlays and the text views show. assertPath splits the map's overlays
 * into polyline points and markers and compares them with the stored coordinates after gc2bd.
 * segment builds one segment from lat/lng pairs, and store wraps the segments into a record. The
 * assertions follow setup with no waiting, so the records must be in the store before the activity
 * is built.
 */
package com.zaltarex.sport.run;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.zaltarex.sport.CheckRunRecordActivity;
import com.zaltarex.sport.CheckRunRecordActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.model.SportFactory;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Account;

/** Past runs: the newest is drawn from its stored points, and picking another date draws that one. */
@RunWith(RobolectricTestRunner.class)
public class CheckRunRecordTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void pastRunIsDrawnFromItsStoredPoints() {
        // Logs in with weight 64, the same figure store uses in its calorie formula.
        Account user = AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 64);
        // yesterday's run: one segment; today's: two, the second starting where the first stopped
        store(user, 1, 600, 222.4, segment(31.2300, 121.4700, 31.2310, 121.4700, 31.2320, 121.4700));
        // Today's run is stored last and has two segments of two points each, so the map is
        // expected to show four line points.
        store(user, 0, 900, 300.0, segment(31.1000, 121.3000, 31.1010, 121.3000),
                segment(31.1010, 121.3000, 31.1010, 121.3010));

        // setup() takes the activity through create, start and resume; with no date picked,
        // today's run, the newest, is the one drawn.
        CheckRunRecordActivity activity = Robolectric.buildActivity(CheckRunRecordActivity_.class).setup().get();
        // GpsPathMapView holds the map view as its first child, and the overlays are read from
        // that inner MapView.
        MapView map = (MapView) ((GpsPathMapView) activity.findViewById(R.id.mapview)).getChildAt(0);
        assertPath(map, 31.1000, 121.3000, 31.1010, 121.3010, 4);
        // 300 metres is shown in kilometres, 300 / 1000 = 0.3; 900 seconds shows as 15:00.
        assertEquals("0.3", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
        assertEquals("15:00", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        RecyclerView dates = activity.findViewById(R.id.rv_record_dates);
        // Runs pending main-looper work so the date list lays out its rows; before layout,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // The first date in the list is yesterday's. Clicking it redraws the same MapView in
        // place, so it now holds three points and the time reads 10:00 from 600 seconds.
        dates.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertPath(map, 31.2300, 121.4700, 31.2320, 121.4700, 3);
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.time)).getText().toString());
    }

    /** The map holds the path's lines (one per segment) through every stored point, a start and an end marker. */
    private static void assertPath(MapView map, double startLat, double startLng, double endLat, double endLng, int points) {
        List<OverlayOptions> overlays = map.getMap().getOverlays();
        List<LatLng> line = new ArrayList<>();
        List<MarkerOptions> markers = new ArrayList<>();
        // Every overlay that is not a polyline is cast to MarkerOptions, so any other overlay kind
        // on the map fails the test with a ClassCastException.
        for (OverlayOptions o : overlays) {
            if (o instanceof PolylineOptions) line.addAll(((PolylineOptions) o).getPoints());
            else markers.add((MarkerOptions) o);
        }
        // Points of all polylines are concatenated in overlay order, so the count is the sum over
        // segments, 2 + 2 for today's run.
        assertEquals(points, line.size());
        assertEquals(2, markers.size());
        // Stored coordinates go through gc2bd before comparing, because the map holds converted
        // positions rather than the stored ones.
        LatLng start = GpsPathMapView.gc2bd(new LatLng(startLat, startLng));
        LatLng end = GpsPathMapView.gc2bd(new LatLng(endLat, endLng));
        assertEquals(start.latitude, line.get(0).latitude, 1e-9);
        assertEquals(end.longitude, line.get(points - 1).longitude, 1e-9);
        // The first marker is taken as the start and the second as the end.
        assertEquals(start.latitude, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(end.longitude, markers.get(1).getPosition().longitude, 1e-9);
    }

    /**
     * Takes latitude, longitude pairs; an odd number of values throws
     * ArrayIndexOutOfBoundsException at the last pair.
     */
    private static Running segment(double... latLng) {
        Running running = new Running();
        for (int i = 0; i < latLng.length; i += 2) {
            // Point takes longitude first, so each pair is swapped here.
            running.addPoint(new Point(latLng[i + 1], latLng[i], 0));
        }
        return running;
    }

    /** A run record as the run screen makes it, dated some days back. */
    private static void store(Account user, int daysAgo, long seconds, double metres, Running... runnings) {
        // The same seconds and metres go into both the RunningData and the Sport fields, so the
        // text views and the path come from one record.
        RunningData data = new RunningData(seconds, metres, 0, Arrays.asList(runnings));
        // Type 4, with minutes and kilometres. Calories are metres × 64 / 800, so 300 m gives
        // 24.0, and the Gson JSON of the segments goes in as the record's extra.
        Sport sport = SportFactory.create(user.userId, 4, seconds / 60f, (float) (metres / 1000), "km",
                (float) (metres * 64 / 800), new Gson().toJson(data));
        // The long literal keeps the day arithmetic in long. One day is 86,400,000 ms, so daysAgo
        // 1 dates the record one day before now.
        sport.gmtCreate = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        DaoFactory.createSportDao(RuntimeEnvironment.getApplication(), user.userId).saveOrUpdate(sport);
    }
}
