/*
 * Drives the training screen from loading a course to the post screen. openCourse seeds the
 * backend with a one-clip course, fakes media durations through ShadowMediaPlayer and waits until
 * the start button is enabled. play advances the main looper and real time together, because the
 * voice guide watches player positions from its own threads and only real sleeps let those threads
 * run. The first test also sets the volume through a dialog, watches the count rise while playing
 * and follows the completion dialog through the camera to the post screen. The second test checks
 * that a trailing rest still ends in completion.
 */
package com.zaltarex.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.view.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import backend.CourseEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseTrainingTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Runs only the work already queued on the main looper, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets playback time pass: the voice guide's own threads watch the players' positions. */
    private static void play(java.util.function.BooleanSupplier until) throws InterruptedException {
        // Sets a 20 second wall-clock deadline; each pass moves the looper 250 ms and sleeps 60 ms
        // of real time, so the condition is rechecked several times per simulated second.
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean()) {
            assertTrue("playback did not get there", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(60);
        }
    }

    /** Logs in, serves a course of one clip, followed by a rest when asked, and opens it once it is ready. */
    private CourseStartActivity openCourse(boolean endsOnARest) {
        AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0);
        CourseEndpoints courses = CourseEndpoints.of(server.backend());
        CourseEndpoints.Course served = courses.addCourse("Morning burn", 0, "Fat burning", "Mat", "Home");
        // One clip with a target of 12, the goal the screen shows and the count expected at the
        // end.
        courses.addClip(served.id, 1, "Squats", 1, 1, 12);
        // The rest clip has a target of 0, so it adds nothing to the count.
        if (endsOnARest) courses.addClip(served.id, 2, "Rest", 2, 1, 0);
        // the device: the voice guide is one long recording played in parts, the clips last a second
        String raw = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        Set<DataSource> guides = new HashSet<DataSource>();
        for (int id : new int[]{R.raw.sport, R.raw.number, R.raw.countdown}) {
            guides.add(DataSource.toDataSource(raw + id));
        }
        // Guide resources report 200000 ms so they never run out, while every other source lasts
        // 1000 ms, which is why the end time reads 00:01.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(guides.contains(source) ? 200000 : 1000, 0));
        // External storage is reported as mounted before the screen starts, so code that checks
        // the storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Course course = new Course();
        course.id = served.id;
        course.name = served.name;
        course.gymName = "Iron Hall";

        CourseStartActivity activity = Robolectric.buildActivity(CourseStartActivity_.class,
                new Intent().putExtra("course", course)).setup().get();
        // Waiting for the start button to become enabled is how the test knows the course has
        // loaded.
        BackendRule.await(() -> activity.startTraining.isEnabled());
        return activity;
    }

    @Test
    public void aVideoCourseIsDownloadedPlayedWithProgressAndItsEndLeadsToAPost() throws Exception {
        CourseStartActivity activity = openCourse(false);
        assertEquals("00:01", activity.endtime.getText().toString());
        assertEquals("12", activity.target.getText().toString());

        activity.topbarRight.performClick();
        idle();
        // "c" is the tag under which the top bar button shows the volume dialog.
        DialogFragment volumes = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("c");
        SeekBar video = volumes.getView().findViewById(R.id.seekbar1);
        // The custom bar gets a 400×40 size and one draw pass before the dialog is confirmed; the
        // player volume must then come out as 0.25 within 0.01.
        video.layout(0, 0, 400, 40);
        video.setProgress(0.25f);
        video.draw(new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888)));
        volumes.getView().findViewById(R.id.confrim).performClick();
        idle();
        assertEquals(0.25f, activity.coursePlayer.getVolume(), 0.01);

        activity.startTraining.performClick();
        assertEquals(activity.getString(R.string.end_training), activity.startTraining.getText().toString());
        Set<String> burned = new HashSet<String>();
        // Collects every count shown while playing until the completion dialog appears, so the
        // midway value 6 can be checked afterwards.
        play(() -> burned.add(activity.complete.getText().toString())
                && activity.getSupportFragmentManager().findFragmentByTag("complete") != null);
        assertTrue("progress while playing: " + burned, burned.contains("6"));
        assertEquals("12", activity.complete.getText().toString());
        // The start time has reached the one second length of the clip.
        assertEquals("00:01", activity.starttime.getText().toString());

        DialogFragment done = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("complete");
        done.getView().findViewById(R.id.comfirm).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A RESULT_OK camera result with no data is followed by the post screen, which receives a
        // file path ending in temp_image.jpg.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishedActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getStringExtra("file").endsWith("temp_image.jpg"));
    }

    @Test
    public void aCourseThatEndsOnARestIsCompletedAfterTheRest() throws Exception {
        CourseStartActivity activity = openCourse(true);
        activity.startTraining.performClick();
        play(() -> activity.getSupportFragmentManager().findFragmentByTag("complete") != null);
        // The count is still 12 after the rest, and the completion dialog appears only once the
        // rest has played.
        assertEquals("12", activity.complete.getText().toString());
    }
}
