/*
 * Checks a gym's week schedule. Two classes on days 1 and 3 are added, and the schedule is fetched
 * through GymAction, the way the gym chat fetches it, and passed to the schedule screen as the
 * "data" extra. The day-1 list must hold only its own class, with zero likes. Liking the class
 * must raise the shown count to 1, and a fresh fetch must then report one user and the like flag
 * "y".
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.bean.Scheduler;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.GymEndpoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GymScheduleTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void theWeekScheduleShowsEachDaysClassesAndLikingOneCountsTheUser() {
        AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0);
        GymEndpoints gyms = GymEndpoints.of(server.backend());
        GymEndpoints.Gym gym = gyms.addGym("Iron Hall", 31.25, 121.48);
        gyms.addClass(gym.id, 1, "Spinning", "19:00-20:00", "Lee", "Room 2");
        gyms.addClass(gym.id, 3, "Yoga", "08:00-09:00", "Kim", "Room 1");
        GymCourseActivity activity = Robolectric.buildActivity(GymCourseActivity_.class,
                new Intent().putExtra("data", schedule(gym.id))).setup().get();
        // Runs the queued main looper work so the RecyclerView lays out its rows before getChildAt
        // is used.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView monday = activity.findViewById(R.id.rv_course_list);
        assertEquals(1, monday.getAdapter().getItemCount());
        TextView likes = monday.getChildAt(0).findViewById(R.id.tv_like_number);
        assertEquals("Spinning", ((TextView) monday.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("0", likes.getText().toString());

        monday.getChildAt(0).findViewById(R.id.rl_like).performClick();
        BackendRule.await(() -> "1".equals(((TextView) monday.getChildAt(0).findViewById(R.id.tv_like_number)).getText().toString()));
        Scheduler after = schedule(gym.id);
        assertEquals(1L, (long) after.data.get(0).totalUser);
        assertEquals("y", after.data.get(0).isLike);
    }

    /** The gym's schedule as the gym chat's schedule button fetches it. */
    private static Scheduler schedule(String gymId) {
        final Scheduler[] scheduler = {null};
        new GymAction(RuntimeEnvironment.getApplication()).getScheduler(gymId, (status, error, result, args) -> scheduler[0] = result);
        BackendRule.await(() -> scheduler[0] != null);
        return scheduler[0];
    }
}
