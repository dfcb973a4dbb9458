/*
 * Inserts two unsent records locally, starts the upload service, and checks what the backend
 * received and what became of the local rows. The test waits twice: first for both records to
 * reach the server, then for the local query of unsent rows to come back empty, which happens only
 * after the server's answer is handled. A final login checks that the uploaded weight comes back
 * in the profile.
 */
package com.zaltarex.sport.sport;

import static org.junit.Assert.assertEquals;

import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.SportSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Account;
import backend.SportEndpoints;

/** Background upload: TaskService sends the local records once, then marks them as sent. */
@RunWith(RobolectricTestRunner.class)
public class SportUploadTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void uploadSendsLocalRecordsAndMarksThemSent() {
        Account user = AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        Sport run = SportSupport.record(4, 25, 4.5f, "km", 310, 2024, 3, 5, 8);
        Sport weight = SportSupport.record(5, 0, 59.5f, "kg", 0, 2024, 3, 5, 7);
        SportSupport.sportDao().insert(run);
        SportSupport.sportDao().insert(weight);

        SportSupport.runUploadService();
        BackendRule.await(() -> SportSupport.uploaded(server).size() == 2);
        // the answer marks the local rows as sent: nothing is left to upload
        BackendRule.await(() -> SportSupport.sportDao().loadAllByUserId(user.userId) == null);
        // The row is kept and flagged with "y" rather than removed, so it can still be loaded by
        // id.
        assertEquals("y", SportSupport.sportDao().load(run.id).isDeleted);

        List<SportEndpoints.Record> records = SportSupport.uploaded(server);
        // The weight arrives first, although the run was inserted first.
        SportEndpoints.Record w = records.get(0);
        SportEndpoints.Record r = records.get(1);
        assertEquals("weight", w.type);
        assertEquals(59.5f, w.weight, 0.001f);
        assertEquals("running", r.type);
        assertEquals(4.5f, r.amount, 0.001f);
        assertEquals(25f, r.usedTime, 0.001f);
        assertEquals(310f, r.calorie, 0.001f);
        // The time is sent as the local creation time in milliseconds.
        assertEquals(run.gmtCreate.getTime(), r.time);
        // the next login brings the uploaded weight into the profile
        assertEquals(59.5f, AccountSupport.logIn(user.phone, user.password).weight, 0.001f);
    }
}
