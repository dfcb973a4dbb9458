package com.zaltarex.sport.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.daimajia.slider.library.SliderLayout;
import com.zaltarex.sport.CommunityActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.CommunitySupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import backend.Account;
import backend.NoteEndpoints;

/** The community feed as the discover tab opens it (CommunityActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {
    @Rule
    public BackendRule server = new BackendRule();

    private CommunityActivity_ openFeed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity_.class).putExtra("unreadNumber", 0);
        CommunityActivity_ activity = Robolectric.buildActivity(CommunityActivity_.class, intent).setup().get();
        return activity;
    }

    @Test
    public void feedShowsTheSliderAndTheLatestNotesFirst() {
        Account ann = CommunitySupport.user(server.backend(), "13800000001", "Ann");
        NoteEndpoints.addNote(server.backend(), ann, "first run", null);
        NoteEndpoints.addNote(server.backend(), ann, "second run", Collections.singletonList("#Run#"));
        NoteEndpoints.addActivity(server.backend(), "Spring race", "http://race.example/page", "race.png");
        CommunitySupport.login(server.backend(), "13800000002", "Bob");

        CommunityActivity_ activity = openFeed();
        RecyclerView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 2);
        assertEquals(Arrays.asList("second run", "first run"), CommunitySupport.noteTexts(list));

        SliderLayout slider = list.getChildAt(0).findViewById(R.id.slider);
        BackendRule.await(() -> slider.getSliderAt(0) != null);
        slider.getSliderAt(0).getView().performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("http://race.example/page", started.getStringExtra("url"));
        assertEquals("Spring race", started.getStringExtra("title"));
    }

    @Test
    public void likingTwiceTogglesBack() {
        Account ann = CommunitySupport.user(server.backend(), "13800000001", "Ann");
        NoteEndpoints.Note note = NoteEndpoints.addNote(server.backend(), ann, "a note", null);
        Account bob = CommunitySupport.login(server.backend(), "13800000002", "Bob");

        CommunityActivity_ activity = openFeed();
        RecyclerView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 1);

        Button favor = CommunitySupport.noteRows(list).get(0).findViewById(R.id.favor);
        favor.performClick();
        BackendRule.await(() -> "1".equals(favorText(list)));
        assertEquals(Collections.singletonList(bob.userId), note.likers);

        CommunitySupport.noteRows(list).get(0).findViewById(R.id.favor).performClick();
        BackendRule.await(() -> "0".equals(favorText(list)));
        assertTrue(note.likers.isEmpty());
    }

    private static String favorText(RecyclerView list) {
        View row = CommunitySupport.noteRows(list).get(0);
        return ((Button) row.findViewById(R.id.favor)).getText().toString();
    }
}
