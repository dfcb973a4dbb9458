/*
 * Walks one course's question thread: a question is asked on the course's comment screen, its row
 * is tapped, and the reply screen that opens is answered.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.widget.TextView;

import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseQuestion;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.CourseEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseCommentTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static CourseCommentActivity open(Intent intent) {
        CourseCommentActivity activity = Robolectric.buildActivity(CourseCommentActivity_.class, intent).setup().get();
        // A zero spec means unspecified; measuring and laying out the list at 480x800 lets it
        // create the child views that getChildAt returns.
        activity.list.measure(0, 0);
        activity.list.layout(0, 0, 480, 800);
        return activity;
    }

    private static void send(CourseCommentActivity activity, String text, int rowsAfter) {
        activity.editText.setText(text);
        activity.commit.performClick();
        BackendRule.await(() -> activity.list.getAdapter().getItemCount() == rowsAfter);
        // The list is laid out again so the row that just arrived gets a child view.
        activity.list.layout(0, 0, 480, 800);
    }

    @Test
    public void aQuestionIsAskedOpenedAndAnswered() {
        AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0);
        Course course = new Course();
        // Only the id comes from the backend; the name is set on the local bean passed to the
        // screen.
        course.id = CourseEndpoints.of(server.backend()).addCourse("Strong arms", 0, "Muscle building", "Dumbbells", "Gym").id;
        course.name = "Strong arms";
        CourseCommentActivity questions = open(new Intent().putExtra("course", course));
        send(questions, "Which dumbbells?", 1);

        questions.list.getChildAt(0).performClick();
        Intent thread = shadowOf(questions).getNextStartedActivity();
        // The tapped row opens the thread with the question as a parcel extra.
        CourseQuestion question = thread.getParcelableExtra("courseQuestion");
        assertEquals("Which dumbbells?", question.content);

        CourseCommentActivity replies = open(thread);
        // The reply screen starts with one row before any answer; the reply makes it two.
        BackendRule.await(() -> replies.list.getAdapter().getItemCount() == 1);
        send(replies, "Two of 5 kg", 2);
        String row = ((TextView) replies.list.getChildAt(1).findViewById(R.id.tv_text)).getText().toString();
        // The row begins with the author's name and ends with ":" and the reply; what lies between
        // is not checked.
        assertTrue(row.startsWith("Ann") && row.endsWith(":Two of 5 kg"));
    }
}
