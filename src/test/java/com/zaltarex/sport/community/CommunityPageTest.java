/*
 * Tests the community tab of MainActivity. openPage builds a fresh MainActivity, taps the bottom
 * button that shows the community fragment, runs the looper and returns that fragment's list.
 * unread scans the laid-out rows for the first visible text1 label, the unread count above the
 * notes, which shows only after loading. The second test follows the count into
 * CommunityOfMeActivity_ and then opens the page again to check that the count restarts.
 */
package com.zaltarex.sport.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltarex.sport.CommunityOfMeActivity_;
import com.zaltarex.sport.MainActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.CommunitySupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.Account;
import backend.NoteEndpoints;

/** The community page that the main screen's community tab (Fragment2) shows first (CommunityFragment). */
@RunWith(RobolectricTestRunner.class)
public class CommunityPageTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Kept so a test can read what the page's activity started.
     */
    private MainActivity host;

    private RecyclerView openPage() {
        host = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        host.findViewById(R.id.bottom_button_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment at index 1 is the one the tapped button shows.
        return host.findFragmentAt(1).getView().findViewById(R.id.list);
    }

    /** The unread count of the section row above the notes, once it shows. */
    private static TextView unread(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text1);
            // Rows may carry a hidden text1; only a visible one is the count.
            if (label != null && label.getVisibility() == View.VISIBLE) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void pageShowsEveryonesNotes() {
        Account ann = AccountSupport.account(server.backend(), "Ann", "");
        NoteEndpoints.addNote(server.backend(), ann, "morning yoga", null);
        Account bob = AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);
        NoteEndpoints.addNote(server.backend(), bob, "evening swim", null);

        RecyclerView list = openPage();
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 2);
        // Notes of all users are shown, the viewer's own included, newest first.
        assertEquals(Arrays.asList("evening swim", "morning yoga"), CommunitySupport.noteTexts(list));
    }

    @Test
    public void myNotesWithNewsAreOpenedFromTheUnreadCount() {
        Account bob = AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);
        NoteEndpoints.Note liked = NoteEndpoints.addNote(server.backend(), bob, "liked note", null);
        NoteEndpoints.Note replied = NoteEndpoints.addNote(server.backend(), bob, "replied note", null);
        NoteEndpoints.addNote(server.backend(), bob, "quiet note", null);
        Account ann = AccountSupport.account(server.backend(), "Ann", "");
        NoteEndpoints.like(server.backend(), ann, liked);
        NoteEndpoints.reply(server.backend(), ann, replied, "how far?", null);

        RecyclerView list = openPage();
        BackendRule.await(() -> unread(list) != null);
        // One like and one reply on two different notes count as 2; the quiet note adds nothing.
        assertEquals("2 new", unread(list).getText().toString());
        unread(list).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CommunityOfMeActivity_.class.getName(), intent.getComponent().getClassName());

        CommunityOfMeActivity_ mine = Robolectric.buildActivity(CommunityOfMeActivity_.class, intent).setup().get();
        RecyclerView notes = mine.findViewById(R.id.list);
        BackendRule.await(() -> CommunitySupport.noteRows(notes).size() == 2);
        // Only the two notes with news are listed; the quiet note is not.
        assertEquals(Arrays.asList("replied note", "liked note"), CommunitySupport.noteTexts(notes));

        // those are viewed now: the next visit counts only what came since
        NoteEndpoints.like(server.backend(), ann, replied);
        // The like added after the viewing is news again.
        RecyclerView again = openPage();
        BackendRule.await(() -> unread(again) != null);
        // Opening CommunityOfMeActivity_ marked the earlier news as seen, so only that new like is
        // counted.
        assertEquals("1 new", unread(again).getText().toString());
    }
}
