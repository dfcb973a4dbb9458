/*
 * Checks a treadmill on the audio jack end to end. AudioJackStandIn feeds frames through the
 * shadowed decoder and parser, and AudioService turns them into today's Sport record for id "7".
 * SportDetailActivity shows the live values, and a headset-unplug broadcast makes the service
 * store the finished session. The Config instruments the decoder packages so the two shadow
 * classes can replace their code.
 */
package com.zaltarex.sport.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zaltarex.connect.auconnect.AudioService;
import com.zaltarex.sport.R;
import com.zaltarex.sport.SportDetailActivity;
import com.zaltarex.sport.SportDetailActivity_;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.support.AudioJackStandIn;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Account;

/**
 * A treadmill on the audio jack: its frames reach the sport's live view, and unplugging it stores
 * the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = AudioJackStandIn.DECODERS,
        shadows = {AudioJackStandIn.Decoder.class, AudioJackStandIn.Parser.class})
public class TreadmillTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void treadmillSpeedAndDistanceAreShownAndRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The 64 kg from this login is the weight the expected calories are worked out for.
        Account user = AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 64);
        SportDao dao = DaoFactory.createSportDao(app, user.userId);
        AudioJackStandIn treadmill = new AudioJackStandIn();
        // Skips other queued services until it reaches AudioService's intent, which is then
        // replayed by hand. If none is queued, getNextStartedService returns null and the loop
        // fails.
        Intent started; // the application starts the audio link with the start flag
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!AudioService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1);

        // The first frame only has to create today's record for "7". The detail screen is then
        // opened with that record as its "sport" extra.
        treadmill.treadmill(7, 100, 30, 8f);
        BackendRule.await(() -> dao.loadTodayBySportId("7") != null);
        Sport session = dao.loadTodayBySportId("7");
        SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity_.class,
                new Intent(app, SportDetailActivity_.class).putExtra("sport", session)).setup().get();

        // The second frame's 200, 60 and 9 show as 0.2 km, 1.0 minute and speed "9.0". Waiting on
        // the speed text makes sure the screen has taken this frame before the other fields are
        // read.
        treadmill.treadmill(7, 200, 60, 9f);
        TextView speed = detail.findViewById(R.id.insspeed);
        BackendRule.await(() -> "9.0".equals(speed.getText().toString()));
        assertEquals("0.2", text(detail, R.id.complete)); // km
        assertEquals("1.0", text(detail, R.id.instime)); // minutes
        assertEquals("16.0", text(detail, R.id.inscalorie)); // 200 m at 64 kg

        // A "state" of 0 in ACTION_HEADSET_PLUG means unplugged. The wait watches for the stored
        // record's extra to become non-null, which marks the written session.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)); // unplugged
        BackendRule.await(() -> dao.loadTodayBySportId("7").extra != null);
        Sport stored = dao.loadTodayBySportId("7");
        assertEquals(0.2f, stored.value, 1e-4f);
        assertEquals(1f, stored.time, 1e-4f);
        assertEquals(16f, stored.calorie, 1e-4f);
    }

    private static String text(SportDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
