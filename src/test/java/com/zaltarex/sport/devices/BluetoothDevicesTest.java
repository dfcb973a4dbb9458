/*
 * Drives the device search screen through whole Bluetooth sessions under Robolectric. startSession
 * prepares permissions, an enabled adapter, a logged-in user and a running GattService. Each test
 * then has a BleDeviceStandIn advertise or answer, and checks both the screen's text views and the
 * user's stored Sport records. The scale, the stepper and the heart-rate belt each use their own
 * byte layout; stepper frames are built by frame. Expected strings go through format so they match
 * the screen's one-decimal display in the current locale.
 */
package com.zaltarex.sport.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.zaltarex.connect.bluetooth.GattService;
import com.zaltarex.sport.DeviceSearchActivity;
import com.zaltarex.sport.DeviceSearchActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.BleDeviceStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/**
 * A live session with a Bluetooth device: the scan finds it, the app connects, its readings reach
 * the device screen and the sport records.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesTest {
    /**
     * Gives every test its own backend, which AccountSupport.logIn and BackendRule.await below
     * work against.
     */
    @Rule
    public BackendRule server = new BackendRule();

    private User user;
    private DeviceSearchActivity screen;
    private SportDao dao;

    /**
     * Order matters here: permissions, the LE feature and the enabled adapter are set before the
     * screen and the service exist, and the user is logged in before the dao is made for that
     * user's id.
     */
    @Before
    public void startSession() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Height 170 cm and weight 70 kg are what the scale's BMI check and the stepper's 700
        // weight field (70.0 kg) line up with.
        AccountSupport.logIn(server.backend(), "Runner", "M", 30, 170, 70);
        user = ZKApplication.getUser_2();
        dao = DaoFactory.createSportDao(app, user.userId);
        screen = Robolectric.buildActivity(DeviceSearchActivity_.class).setup().get();
        GattService.init(app, true); // as the application starts it on a phone with Bluetooth LE
        // GattService.init can queue its start among other started services, so the loop skips
        // them until it reaches GattService's intent. If none is queued, getNextStartedService
        // returns null and the loop ends in a NullPointerException.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GattService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records started services, so the intent is replayed by hand: the
        // service is created, then started with flags 0 and start id 1.
        Robolectric.buildService(GattService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void scaleWeightIsShownAndRecorded() {
        // the scale's advertisement: a weight in 1/200 kg, low byte first, at 22-23; the frame ends at 40
        int raw = Math.round(66.2f * 200);
        // Worked value: raw is round(66.2 × 200) = 13240, which is 0x33B8, so byte 22 holds 0xB8
        // and byte 23 holds 0x33.
        byte[] record = new byte[62];
        record[21] = 0x22; // kg, stable
        record[22] = (byte) raw;
        record[23] = (byte) (raw >> 8);
        record[40] = 0x01;
        new BleDeviceStandIn("C8:0F:10:00:00:01", "MI_SCALE", null, null).advertise(record);

        // 66.2 kg divided by 1.70 m squared is 22.906…, which is shown as "22.9".
        assertEquals(format(66.2f / 1.7f / 1.7f), text(R.id.text1)); // BMI from the new weight
        BackendRule.await(() -> dao.loadByUserIdAndType(user.userId, 5) != null);
        assertEquals(66.2f, dao.loadByUserIdAndType(user.userId, 5).value, 0.001f);
        assertEquals(66.2f, user.weight, 0.001f);
    }

    @Test
    public void stepperStepsAreShownAndRecorded() {
        Calendar now = Calendar.getInstance();
        // Six bytes: the year's last two digits, the month (Calendar months start at 0, hence +
        // 1), the day, then 8:30:00. frame copies exactly these into bytes 2 to 7.
        byte[] id = {(byte) (now.get(Calendar.YEAR) % 100), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DATE), 8, 30, 0};
        // it answers hello ('S') with its session id and weight, and instant data ('D') with seconds and steps
        BleDeviceStandIn stepper = new BleDeviceStandIn("20:C3:8F:00:00:02", "smart_stepper", "ffe0", "ffe1")
                .answering(command -> {
                    if (command[1] == 'S') {
                        return frame('S', id, 700, new byte[]{1, 2, 3, 4, 5, 6, 90});
                    } else if (command[1] == 'D') {
                        // Each number is split into a low and a high byte. (byte) 300 is 44 and
                        // 300 >> 8 is 1, so 44 + 256 = 300 seconds; 1200 becomes 0xB0, 0x04.
                        return frame('D', id, 700, new byte[]{(byte) 300, (byte) (300 >> 8), (byte) 1200, (byte) (1200 >> 8), 0, 0});
                    }
                    return null;
                });
        // advertised: 16-bit service ffe0, then maker data whose first byte is the protocol version
        stepper.advertise(new byte[]{2, 1, 6, 3, 3, (byte) 0xe0, (byte) 0xff, 7, (byte) 0xff, 3, 0, 0, 0, 0, 0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the app asks for instant data every 2 s

        // 300 seconds read as "5:00". 1200 × 0.15285714 is 183.43, shown as "183.4". 1200 steps
        // over 5 minutes gives "240.0".
        assertEquals("5:00", text(R.id.text1));
        assertEquals(format(1200 * 0.15285714f), text(R.id.text3)); // calories from the steps
        assertEquals(format(1200 / 5f), text(R.id.text4)); // steps a minute
        // The record id is the session id printed as two-digit numbers; the 8, 30, 0 bytes are
        // written out as the literal 083000.
        String sportId = String.format("%02d%02d%02d083000", id[0], id[1], id[2]);
        Sport stored = dao.loadBySportId(sportId);
        assertEquals(1200f, stored.value, 0.001f);
        assertEquals(5f, stored.time, 0.001f);
        assertEquals(user.userId, stored.userId);
        stepper.switchOff(); // out of reach: the session is stored with its speed curve
        assertNotNull(dao.loadBySportId(sportId).extra);
    }

    @Test
    public void aNewStepperSessionIsRecordedApart() {
        Calendar now = Calendar.getInstance();
        byte[] id = {(byte) (now.get(Calendar.YEAR) % 100), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DATE), 8, 30, 0};
        // The clone keeps id unchanged for the first session's answers, while next differs only in
        // the minute byte.
        byte[] next = id.clone();
        next[4] = 40; // the user starts a second session on the stepper at 8:40
        BleDeviceStandIn stepper = new BleDeviceStandIn("20:C3:8F:00:00:02", "smart_stepper", "ffe0", "ffe1")
                .answering(command -> command[1] == 'S' ? frame('S', id, 700, new byte[]{1, 2, 3, 4, 5, 6, 90})
                        : command[1] == 'D' ? frame('D', id, 700, new byte[]{(byte) 300, (byte) (300 >> 8), (byte) 1200, (byte) (1200 >> 8), 0, 0})
                        : null);
        stepper.advertise(new byte[]{2, 1, 6, 3, 3, (byte) 0xe0, (byte) 0xff, 7, (byte) 0xff, 3, 0, 0, 0, 0, 0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // These frames arrive unasked, with the new session id, 60 seconds and 500 steps. The
        // checks below show that the first session keeps its 1200 steps and the new id gets a
        // record of its own.
        stepper.notify(frame('D', next, 700, new byte[]{60, 0, (byte) 500, (byte) (500 >> 8), 0, 0}));
        stepper.notify(frame('D', next, 700, new byte[]{60, 0, (byte) 500, (byte) (500 >> 8), 0, 0}));

        String day = String.format("%02d%02d%02d", id[0], id[1], id[2]);
        assertEquals(1200f, dao.loadBySportId(day + "083000").value, 0.001f);
        assertEquals(500f, dao.loadBySportId(day + "084000").value, 0.001f);
        stepper.switchOff();
    }

    @Test
    public void heartRateIsShownAndRecorded() {
        BleDeviceStandIn belt = new BleDeviceStandIn("00:22:D0:00:00:03", "HRM-Belt", "180d", "2a37");
        belt.advertise(new byte[]{2, 1, 6, 3, 3, 0x0d, 0x18});
        // In the standard heart-rate measurement, flag bit 0 clear means the rate follows as one
        // unsigned byte, here 72.
        belt.notify(new byte[]{0x00, 72}); // flags: 8-bit rate

        assertEquals(format(72f), text(R.id.text1));
        BackendRule.await(() -> dao.loadByUserIdAndType(user.userId, 19) != null);
        assertEquals(72f, dao.loadByUserIdAndType(user.userId, 19).value, 0.001f);
    }

    /** A stepper frame: head, command, session id, weight in 1/10 kg, the rest, end marker (numbers low byte first). */
    private static byte[] frame(char command, byte[] id, int weight, byte[] rest) {
        // The length is 10 header bytes, the rest, and 3 end bytes: 20 for the 7-byte 'S' answer
        // and 19 for the 6-byte 'D' answer. id must be six bytes long or it runs into the weight
        // at index 8.
        byte[] frame = new byte[10 + rest.length + 3];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) command;
        System.arraycopy(id, 0, frame, 2, id.length);
        // 700 is split as 0xBC, then 0x02.
        frame[8] = (byte) weight;
        frame[9] = (byte) (weight >> 8);
        System.arraycopy(rest, 0, frame, 10, rest.length);
        frame[frame.length - 3] = (byte) 0xAF;
        frame[frame.length - 2] = (byte) 0xFA;
        frame[frame.length - 1] = 0x04;
        return frame;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Uses NumberFormat for the default locale with exactly one fraction digit and no grouping, so
     * 1200 / 5 comes out as "240.0", not "240" and not with a thousands separator.
     */
    private static String format(float value) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);
        return nf.format(value);
    }
}
