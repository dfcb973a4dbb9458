/*
 * Opens the course detail screen on courses made in the test backend and checks what it shows and
 * where its buttons lead: to the course's gym, to a free course's training screen, and to a paid
 * course's payment step. Questions are posted through CourseAction, and the test waits on counters
 * that the callbacks change.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zaltarex.billing.PayClient;
import com.zaltarex.http.action.CourseAction;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.Gym;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.CourseEndpoints;
import backend.GymEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseInfoTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Set by course(), for checking who attends.
     */
    private String userId;

    /**
     * Logs Ann in, adds a gym and a course at the given price, and links them on the returned
     * record with a calorie value of 120; every test calls this first.
     */
    private CourseEndpoints.Course course(float price) {
        userId = AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0).userId;
        GymEndpoints.Gym gym = GymEndpoints.of(server.backend()).addGym("Iron Hall", 31.25, 121.48);
        CourseEndpoints.Course course = CourseEndpoints.of(server.backend()).addCourse("Morning burn", price, "Fat burning", "Mat", "Home");
        course.gymId = gym.id;
        course.gymName = gym.gymName;
        course.calorie = 120;
        return course;
    }

    private CouresInfoActivity open(Intent intent) {
        CouresInfoActivity activity = Robolectric.buildActivity(CouresInfoActivity_.class, intent).setup().get();
        // The screen counts as ready once the course has loaded and join is enabled.
        BackendRule.await(() -> activity.join.isEnabled() && activity.course != null);
        return activity;
    }

    @Test
    public void theCourseShowsItsDetailsAndQuestionsAndOpensItsGym() {
        CourseEndpoints.Course course = course(0);
        // An array so the lambda can write to it; 0 means the call has not answered yet.
        final int[] asked = {0};
        new CourseAction(RuntimeEnvironment.getApplication()).newCourseQuestion(course.id, "Is a mat needed?", (status, error, result, args) -> asked[0] = status);
        BackendRule.await(() -> asked[0] != 0);

        CouresInfoActivity activity = open(new Intent().putExtra("courseId", course.id).putExtra("courseName", "Morning burn"));
        BackendRule.await(() -> activity.question1.getVisibility() == View.VISIBLE);
        // The author's name, two spaces, then the question.
        assertEquals("Ann  Is a mat needed?", activity.question1.getText().toString());
        // The calorie value of 120 set in course() is shown as plain "120".
        assertEquals("120", activity.kcal.getText().toString());
        assertTrue(activity.text1.getText().toString().endsWith(":Mat"));
        assertEquals("Iron Hall", activity.name.getText().toString());
        // Ann does not attend the course yet, so the button offers to join.
        assertEquals(activity.getString(R.string.join_course), activity.join.getText().toString());

        activity.owner.performClick();
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gym = shadowOf(activity).getNextStartedActivity();
        // The owner row opens the gym screen with the course's gym as a parcel.
        assertEquals(GymInfoActivity_.class.getName(), gym.getComponent().getClassName());
        assertEquals("Iron Hall", ((Gym) gym.getParcelableExtra("gym")).gymName);
    }

    @Test
    public void aDeletedQuestionIsGoneWhenTheCourseIsShownAgain() {
        CourseEndpoints.Course course = course(0);
        CourseAction action = new CourseAction(RuntimeEnvironment.getApplication());
        final int[] asked = {0};
        action.newCourseQuestion(course.id, "Is a mat needed?", (status, error, result, args) -> asked[0]++);
        // Waiting for the first answer before asking again keeps the two questions in order.
        BackendRule.await(() -> asked[0] == 1);
        action.newCourseQuestion(course.id, "How long is it?", (status, error, result, args) -> asked[0]++);
        BackendRule.await(() -> asked[0] == 2);
        ActivityController<CouresInfoActivity_> shown = Robolectric.buildActivity(CouresInfoActivity_.class, new Intent().putExtra("courseId", course.id)).setup();
        CouresInfoActivity activity = shown.get();
        BackendRule.await(() -> activity.question2.getVisibility() == View.VISIBLE);

        final boolean[] deleted = {false};
        // Lists page 1 with 5 per page; its callback deletes the first entry.
        action.listCourseQuestion(course.id, 1, 5, (status, error, result, args) ->
                action.deleteCourseQuestion(result.get(0).id, (s, e, r, a) -> deleted[0] = true)); // the newest
        BackendRule.await(() -> deleted[0]);
        // The test expects the questions to be fetched again on resume.
        shown.pause().resume(); // back from another screen
        BackendRule.await(() -> "Ann  Is a mat needed?".equals(activity.question1.getText().toString()));
        // With one question left, the second row is hidden.
        assertEquals(View.GONE, activity.question2.getVisibility());
    }

    @Test
    public void joiningAFreeCourseStartsTheTraining() {
        CourseEndpoints.Course course = course(0);
        CouresInfoActivity activity = open(new Intent().putExtra("courseId", course.id));
        activity.join.performClick();
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Joining a free course records attendance with no payment step.
        assertTrue(CourseEndpoints.of(server.backend()).attends(course.id, userId));
        Intent training = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseStartActivity_.class.getName(), training.getComponent().getClassName());
        // The training screen gets the course as a parcel with the same id.
        assertEquals(course.id, ((Course) training.getParcelableExtra("course")).id);
    }

    @Test
    public void aPaidCourseIsPaidForThenStartsTheTraining() {
        CourseEndpoints.Course course = course(30);
        // The pay step that follows is expected to succeed.
        PayClient.setPaidForTest(true);
        CouresInfoActivity activity = open(new Intent().putExtra("courseId", course.id));
        activity.join.performClick();
        // Runs pending main-thread work, so a training screen started by join alone would show up
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Join showed a payment choice; tapping the wechatPay view completes it.
        activity.findViewById(R.id.wechatPay).performClick();
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CourseStartActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CourseEndpoints.of(server.backend()).attends(course.id, userId));
        // reopened, the course is attended: join starts the training, with no payment asked
        CouresInfoActivity again = open(new Intent().putExtra("courseId", course.id));
        // Now that Ann attends the course, the button reads start_training.
        assertEquals(again.getString(R.string.start_training), again.join.getText().toString());
    }
}
