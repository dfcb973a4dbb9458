package com.zaltarex.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.utils.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher: the intro slider on the first run, the splash and auto-login afterwards. */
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

    @Test
    public void storedAutoLoginUserMovesOnToTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User("1000000000000000007");
        user.phone = "13800000007";
        DaoFactory.createUserDao(context, user.userId).saveOrUpdate(user);
        PreferencesUtils.putBoolean(context, "first", false);
        PreferencesUtils.putBoolean(context, "autologin", true);
        PreferencesUtils.putString(context, "lastuser", user.phone);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals(View.INVISIBLE, activity.loginWrapper.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static int countSlides(LoginActivity activity) {
        int n = 0;
        while (activity.sliderLayout.getSliderAt(n) != null) {
            n++;
        }
        return n;
    }
}
