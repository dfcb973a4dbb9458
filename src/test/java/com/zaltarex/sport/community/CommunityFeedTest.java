/*
 * Tests the community feed in CommunityActivity_ and the per-user list in
 * CommunityOfUserActivity_, with notes seeded through NoteEndpoints before the screen opens. Notes
 * load asynchronously, so each test waits through CommunitySupport.noteRows for the expected
 * number of note rows and then reads their texts, newest first. Row buttons drive likes and open
 * the detail screen, where deletion happens. The detail's result is handed back to the feed by the
 * test with receiveResult.
 */
package com.zaltarex.sport.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.zaltarex.sport.CommunityActivity_;
import com.zaltarex.sport.CommunityDetailActivty_;
import com.zaltarex.sport.CommunityOfUserActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.CommunitySupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // An unread count of 0 is passed as an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity_.class).putExtra("unreadNumber", 0);
        CommunityActivity_ activity = Robolectric.buildActivity(CommunityActivity_.class, intent).setup().get();
        return activity;
    }

    @Test
    public void feedShowsTheSliderAndTheLatestNotesFirst() {
        // account adds a user without logging in; the logged-in viewer is Bob.
        Account ann = AccountSupport.account(server.backend(), "Ann", "");
        NoteEndpoints.addNote(server.backend(), ann, "first run", null);
        NoteEndpoints.addNote(server.backend(), ann, "second run", Collections.singletonList("#Run#"));
        NoteEndpoints.addActivity(server.backend(), "Spring race", "http://race.example/page", "race.png");
        AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);

        CommunityActivity_ activity = openFeed();
        RecyclerView list = activity.findViewById(R.id.list);
        // The list's first child holds the slider, so note rows are counted through noteRows
        // rather than the raw child count.
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 2);
        // The later note comes first.
        assertEquals(Arrays.asList("second run", "first run"), CommunitySupport.noteTexts(list));

        SliderLayout slider = list.getChildAt(0).findViewById(R.id.slider);
        // Slider pages arrive separately from the notes, so the first one is awaited before it is
        // tapped.
        BackendRule.await(() -> slider.getSliderAt(0) != null);
        slider.getSliderAt(0).getView().performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity_.class.getName(), started.getComponent().getClassName());
        // Tapping the seeded banner opens its page, with the url and title passed as extras.
        assertEquals("http://race.example/page", started.getStringExtra("url"));
        assertEquals("Spring race", started.getStringExtra("title"));
    }

    @Test
    public void likingTwiceTogglesBack() {
        Account ann = AccountSupport.account(server.backend(), "Ann", "");
        NoteEndpoints.Note note = NoteEndpoints.addNote(server.backend(), ann, "a note", null);
        Account bob = AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);

        CommunityActivity_ activity = openFeed();
        RecyclerView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 1);

        Button favor = CommunitySupport.noteRows(list).get(0).findViewById(R.id.favor);
        favor.performClick();
        // The favor button shows the like count; Bob's tap makes it "1" and makes Bob the note's
        // only liker.
        BackendRule.await(() -> "1".equals(favorText(list)));
        assertEquals(Collections.singletonList(bob.userId), note.likers);

        // A second tap by the same user removes the like, bringing the count and the liker list
        // back to zero.
        CommunitySupport.noteRows(list).get(0).findViewById(R.id.favor).performClick();
        BackendRule.await(() -> "0".equals(favorText(list)));
        assertTrue(note.likers.isEmpty());
    }

    @Test
    public void aDeletedNoteLeavesTheFeed() {
        Account bob = AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);
        NoteEndpoints.addNote(server.backend(), bob, "old note", null);
        NoteEndpoints.Note typo = NoteEndpoints.addNote(server.backend(), bob, "typo note", null);

        CommunityActivity_ activity = openFeed();
        RecyclerView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 2);
        // Newest first, so row 0 is the typo note, and its comment button opens that note's
        // detail.
        CommunitySupport.noteRows(list).get(0).findViewById(R.id.comment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CommunityDetailActivty_ detail = Robolectric.buildActivity(CommunityDetailActivty_.class, intent).setup().get();
        detail.findViewById(R.id.topbarRight).performClick();
        // On one's own note topbarRight asks for confirmation; button2 confirms, the note is
        // deleted and the detail finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
        BackendRule.await(detail::isFinishing);
        assertTrue(typo.deleted);

        // The feed learns of the deletion only through the detail's result; once that is delivered
        // the list drops to the one remaining note.
        shadowOf(activity).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Collections.singletonList("old note"), CommunitySupport.noteTexts(waitForRows(list, 1)));
    }

    @Test
    public void aUsersNotesAreListed() {
        Account ann = AccountSupport.account(server.backend(), "Ann", "");
        Account cid = AccountSupport.account(server.backend(), "Cid", "");
        NoteEndpoints.addNote(server.backend(), ann, "ann one", null);
        NoteEndpoints.addNote(server.backend(), cid, "cid one", null);
        NoteEndpoints.addNote(server.backend(), ann, "ann two", null);
        AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);

        // as the user's profile opens them
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityOfUserActivity_.class)
                .putExtra("userId", ann.userId).putExtra("userName", "Ann");
        CommunityOfUserActivity_ activity = Robolectric.buildActivity(CommunityOfUserActivity_.class, intent).setup().get();
        // The title is built from the userName extra.
        assertEquals("Ann's notes", ((TextView) activity.findViewById(R.id.topbarText)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.list);
        // Only Ann's notes are listed, newest first; Cid's note, added between them, is left out.
        assertEquals(Arrays.asList("ann two", "ann one"), CommunitySupport.noteTexts(waitForRows(list, 2)));
    }

    /**
     * Waits for exactly that many note rows and returns the list so the call can be chained.
     */
    private static RecyclerView waitForRows(RecyclerView list, int rows) {
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == rows);
        return list;
    }

    /**
     * Reads the favor button of the first note row, whose text is the like count.
     */
    private static String favorText(RecyclerView list) {
        View row = CommunitySupport.noteRows(list).get(0);
        return ((Button) row.findViewById(R.id.favor)).getText().toString();
    }
}
