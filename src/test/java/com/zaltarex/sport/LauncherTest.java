/*
 * Opens the login screen as on a first run and checks that it shows three intro slides with the
 * login and register buttons. Tapping login must reveal the login form and hide the bottom
 * buttons.
 */
package com.zaltarex.sport;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher on the first run: the intro slider. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void firstRunShowsTheIntroSliderWithLoginAndRegister() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();

        assertEquals(3, countSlides(activity));
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(View.VISIBLE, activity.registerButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.loginWrapper.getVisibility());

        activity.loginButton.performClick();
        assertEquals(View.VISIBLE, activity.loginWrapper.getVisibility());
        assertEquals(View.INVISIBLE, activity.bottomButtons.getVisibility());
    }

    /**
     * Counts slides by asking for index 0, 1, 2 and so on until getSliderAt returns null, so three
     * slides give 3.
     */
    private static int countSlides(LoginActivity activity) {
        int n = 0;
        while (activity.sliderLayout.getSliderAt(n) != null) {
            n++;
        }
        return n;
    }
}
