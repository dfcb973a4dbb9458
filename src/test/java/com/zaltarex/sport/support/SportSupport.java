/*
 * Builds local sport records for the logged-in user and runs the app's upload of them. Records are
 * written through the app's SportDao, and TaskService is run synchronously on the test thread. The
 * helper then waits until the backend holds the new records and the local store is empty.
 * Everything is keyed by the session user from ZKApplication, so a user must be logged in before
 * any call.
 */
package com.zaltarex.sport.support;

import android.content.Context;
import android.content.Intent;

import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.model.SportFactory;
import com.zaltarex.sport.service.TaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import backend.SportEndpoints;

/** The logged-in user's local sport records, and the app's upload of them. */
public final class SportSupport {
    private SportSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A local record of the user's on the given day (month 1-12) at the given hour. */
    public static Sport record(int type, float time, float value, String unit, float calorie,
                               int year, int month, int day, int hour) {
        Sport sport = SportFactory.create(ZKApplication.getUser_2().userId, type, time, value, unit, calorie);
        // For type 5 the value is also stored as the record's weight.
        if (type == 5) {
            sport.weight = value;
        }
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so month 3 becomes 2. The default time zone is used.
        cal.set(year, month - 1, day, hour, 0, 0);
        // Minutes, seconds and milliseconds are zeroed, so the time falls exactly on the hour and
        // both timestamps are equal.
        cal.set(Calendar.MILLISECOND, 0);
        sport.gmtCreate = cal.getTime();
        sport.gmtModify = cal.getTime();
        return sport;
    }

    public static SportDao sportDao() {
        return DaoFactory.createSportDao(context(), ZKApplication.getUser_2().userId);
    }

    /** Stores the records locally, then lets the app's TaskService upload them. */
    public static void uploadAll(BackendRule server, Sport... sports) {
        SportDao dao = sportDao();
        for (Sport sport : sports) {
            dao.insert(sport);
        }
        // The backend's count is taken after the local insert but before the upload runs, so the
        // wait below expects exactly sports.length new records.
        int before = uploaded(server).size();
        runUploadService();
        BackendRule.await(() -> uploaded(server).size() == before + sports.length);
        // The second wait checks the app cleared its local store after uploading; the DAO answers
        // null when the user has no records left.
        BackendRule.await(() -> dao.loadAllByUserId(ZKApplication.getUser_2().userId) == null);
    }

    /** What the Fragment1 onStop start of TaskService does. */
    public static void runUploadService() {
        Intent intent = new Intent(TaskService.ACTION_UPLOAD_SPORT);
        // handleIntent runs the service's work at once on the test thread, not on a worker thread.
        Robolectric.buildIntentService(TaskService.class, intent).create().handleIntent();
    }

    public static List<SportEndpoints.Record> uploaded(BackendRule server) {
        return SportEndpoints.records(server.backend(), ZKApplication.getUser_2().userId);
    }
}
