/*
 * Follows one gym's detail screen end to end. A gym with facilities and hours is added to the stub
 * backend, and the screen is opened with its id and awaited until the intro text has loaded. The
 * address row must open the map with the gym's coordinates. The subscribe button then follows the
 * gym on the backend, opens its chat and flips its label, and a second tap unfollows the gym and
 * flips the label back.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.ui.ChatActivity;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.GymEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GymInfoTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void theGymShowsItsInfoOpensItsMapAndFollowingItOpensItsChat() {
        String userId = AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0).userId;
        GymEndpoints gyms = GymEndpoints.of(server.backend());
        GymEndpoints.Gym gym = gyms.addGym("Iron Hall", 31.25, 121.48);
        // Facilities are stored as a JSON array, and the screen must join them with a comma,
        // giving "wifi,shower".
        gym.serviceFacility = "[\"wifi\",\"shower\"]";
        gym.businessHours = "7:00-22:00";
        Intent intent = new Intent().putExtra("gymId", gym.id);
        GymInfoActivity activity = Robolectric.buildActivity(GymInfoActivity_.class, intent).setup().get();
        BackendRule.await(() -> activity.gymIntroduction.getText().toString().contains("Iron Hall"));
        assertTrue(activity.gymIntroduction.getText().toString().contains("wifi,shower"));
        assertEquals(activity.getString(R.string.subscribe), activity.cancelSubscribe.getText().toString());
        assertEquals(View.INVISIBLE, activity.topbarRight.getVisibility());

        activity.addressWrapper.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelMapActivity_.class.getName(), map.getComponent().getClassName());
        assertEquals(31.25, map.getDoubleExtra("gpsx", 0), 1e-9);
        assertEquals(121.48, map.getDoubleExtra("gpsy", 0), 1e-9);

        activity.cancelSubscribe.performClick();
        // The chat starts only after the follow call returns, so the test waits for the started
        // intent instead of checking at once.
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(gyms.follows(gym.id, userId));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by passing the gym id as the user id.
        assertEquals(gym.id, chat.getStringExtra("userId"));
        assertEquals(activity.getString(R.string.cancel_subscribe), activity.cancelSubscribe.getText().toString());

        activity.cancelSubscribe.performClick();
        BackendRule.await(() -> activity.getString(R.string.subscribe).equals(activity.cancelSubscribe.getText().toString()));
        // The second tap must remove the follow on the backend, not only change the label.
        assertFalse(gyms.follows(gym.id, userId));
    }
}
