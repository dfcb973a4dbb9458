/*
 * Checks the gym list screen. Gyms are added to the stub backend and listed in the order the
 * backend returns them, and names joins the adapter's gym names with commas for compact order
 * checks. One test follows a gym through GymAction before opening the list and expects the tapped
 * row to open the detail screen with the full gym and its follow flag. The other sets the device
 * position and reorders the list by distance.
 */
package com.zaltarex.sport;

import android.content.Intent;

import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.bean.Gym;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GymListTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Walks the adapter from row 0 and puts a comma before every name but the first, for example
     * "Iron Hall,Blue Pool".
     */
    private static String names(GymListActivity activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < activity.list.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((Gym) activity.list.getAdapter().getItem(i)).gymName);
        }
        return names.toString();
    }

    @Test
    public void aRowOpensTheGymWithWhetherTheUserFollowsIt() {
        AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0);
        GymEndpoints gyms = GymEndpoints.of(server.backend());
        gyms.addGym("Iron Hall", 31.25, 121.48);
        GymEndpoints.Gym followed = gyms.addGym("Blue Pool", 31.26, 121.49);
        followed.address = "Harbour road 3";
        final boolean[] liked = {false};
        // The like call goes through the app's own GymAction, with status 1 treated as success;
        // the wait below holds the test until that has happened.
        new GymAction(RuntimeEnvironment.getApplication()).likeGym(followed.id, (status, error, result, args) -> liked[0] = status == 1);
        BackendRule.await(() -> liked[0]);
        GymListActivity activity = Robolectric.buildActivity(GymListActivity_.class).setup().get();
        BackendRule.await(() -> activity.list.getAdapter().getCount() == 2);
        assertEquals("Iron Hall,Blue Pool", names(activity));

        shadowOf(activity.list).performItemClick(1);
        // The detail screen starts after a delay rather than at once, so the test polls for it.
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GymInfoActivity_.class.getName(), started.getComponent().getClassName());
        Gym gym = started.getParcelableExtra("gym");
        assertEquals(followed.id, gym.id);
        assertEquals("Harbour road 3", gym.address);
        assertTrue(gym.isLike);
    }

    @Test
    public void sortingByDistanceListsTheNearestGymFirst() {
        AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0);
        AccountSupport.deviceAt(31.230, 121.470, "Shanghai", "Shanghai");
        GymEndpoints gyms = GymEndpoints.of(server.backend());
        gyms.addGym("Far", 31.400, 121.600);
        gyms.addGym("Near", 31.231, 121.471);
        gyms.addGym("Middle", 31.260, 121.490);
        GymListActivity activity = Robolectric.buildActivity(GymListActivity_.class).setup().get();
        BackendRule.await(() -> activity.list.getAdapter().getCount() == 3);
        // Without sorting, the order is the order in which the gyms were added.
        assertEquals("Far,Near,Middle", names(activity));

        activity.topbarRight.performClick();
        AccountSupport.choose(activity.getString(R.string.gym_order_distance));
        BackendRule.await(() -> names(activity).equals("Near,Middle,Far"));
        // The nearest gym lies 0.001 degrees north and east of the device, roughly 150 metres
        // away, so its distance stays under 200 if it is measured in metres.
        assertTrue(((Gym) activity.list.getAdapter().getItem(0)).distance < 200);
    }
}
