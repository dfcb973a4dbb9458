/*
 * Checks the course list screen against the stub backend held by the BackendRule. The @Before
 * method logs a user in, registers two courses and waits until the adapter holds both, so each
 * test starts from a filled list. One test taps a row and inspects the intent for the detail
 * screen. The other picks an effect filter and waits for the list to be fetched again.
 */
package com.zaltarex.sport;

import android.content.Intent;

import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.CourseEndpoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    @Rule
    public BackendRule server = new BackendRule();

    private CourseListActivity activity;

    /**
     * Runs before each test and asserts nothing itself; the await times out if the second course
     * never reaches the list.
     */
    @Before
    public void twoCoursesAreListed() {
        AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0);
        CourseEndpoints courses = CourseEndpoints.of(server.backend());
        courses.addCourse("Morning burn", 0, "Fat burning", "No equipment", "Home");
        courses.addCourse("Strong arms", 30, "Muscle building", "Dumbbells", "Gym");
        activity = Robolectric.buildActivity(CourseListActivity_.class).setup().get();
        BackendRule.await(() -> activity.list.getAdapter().getCount() == 2);
    }

    @Test
    public void aRowOpensTheCourse() {
        // Row 1 is the second course added, so the list order follows the order of addition.
        shadowOf(activity.list).performItemClick(1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouresInfoActivity_.class.getName(), info.getComponent().getClassName());
        assertEquals("Strong arms", ((Course) info.getParcelableExtra("course")).name);
        assertEquals("Strong arms", info.getStringExtra("title"));
    }

    @Test
    public void anEffectFilterNarrowsTheList() {
        activity.filter1.performClick();
        // The filter option is chosen by its label text; only the second course carries the effect
        // that effect_2 should match.
        AccountSupport.choose(activity.getString(R.string.effect_2));
        BackendRule.await(() -> activity.list.getAdapter().getCount() == 1);
        assertEquals("Strong arms", ((Course) activity.list.getAdapter().getItem(0)).name);
        assertEquals(activity.getString(R.string.effect_2), activity.filter1.getText().toString());
    }
}
