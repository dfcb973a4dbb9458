/*
 * Tests CommunityDetailActivty_ as reached from the feed. annsNote seeds Ann's note with one reply
 * from Cid and logs Bob in. openDetail opens CommunityActivity_, taps the picture in the chosen
 * row and builds the detail from the captured intent. The detail's ListView shows the note itself
 * as row 0 and the replies after it, so replyText shifts indexes by one and header reads views of
 * row 0. Tests cover sending, targeting and deleting replies, the likers dialog, topic links into
 * CommunityOfTopicActivity_, and reports through ComplaintActivity_.
 */
package com.zaltarex.sport.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.sport.CommunityActivity_;
import com.zaltarex.sport.CommunityDetailActivty_;
import com.zaltarex.sport.CommunityOfTopicActivity_;
import com.zaltarex.sport.ComplaintActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.CommunitySupport;
import com.zaltarex.text.style.TopicSpan;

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

/** A note's detail, opened from the feed: replies, replying, deleting, likers, topics, reports. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Set by annsNote, so tests can compare ids and names with what the backend stored.
     */
    private Account ann;
    private Account cid;
    private Account bob;

    /** Ann's note (with a reply of Cid's) in the backend, Bob logged in. */
    private NoteEndpoints.Note annsNote(String content, String... topics) {
        ann = AccountSupport.account(server.backend(), "Ann", "");
        cid = AccountSupport.account(server.backend(), "Cid", "");
        // With no topics given, the varargs make an empty list, not null.
        NoteEndpoints.Note note = NoteEndpoints.addNote(server.backend(), ann, content, Arrays.asList(topics));
        NoteEndpoints.reply(server.backend(), cid, note, "well done", null);
        bob = AccountSupport.logIn(server.backend(), "Bob", "", 0, 0, 0);
        return note;
    }

    private CommunityDetailActivty_ openDetail() {
        return openDetail(0);
    }

    /** Opens the feed and taps the picture of the note in that row, as the user does. */
    private CommunityDetailActivty_ openDetail(int row) {
        Intent feed = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity_.class);
        CommunityActivity_ activity = Robolectric.buildActivity(CommunityActivity_.class, feed).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Rows load asynchronously; waiting until there are more than row of them lets the get
        // below find that row.
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() > row);
        CommunitySupport.noteRows(list).get(row).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityDetailActivty_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommunityDetailActivty_.class, intent).setup().get();
    }

    private static ListView replies(Activity detail) {
        return detail.findViewById(R.id.list);
    }

    /** The reply rows' texts (the list's first row is the note itself). */
    private static String replyText(Activity detail, int index) {
        ListView list = replies(detail);
        // getView builds a fresh view for the adapter position; a reply row is a TextView reading
        // author, colon, content.
        return String.valueOf(((TextView) list.getAdapter().getView(index + 1, null, list)).getText());
    }

    private static void send(Activity detail, String text) {
        ((EditText) detail.findViewById(R.id.editText)).setText(text);
        detail.findViewById(R.id.commit).performClick();
    }

    private static TextView header(Activity detail, int id) {
        // The first laid-out child is the note's own header row.
        return (TextView) replies(detail).getChildAt(0).findViewById(id);
    }

    @Test
    public void detailShowsTheRepliesAndSendsOne() {
        NoteEndpoints.Note note = annsNote("ran 10 km");
        CommunityDetailActivty_ detail = openDetail();
        assertEquals("ran 10 km", header(detail, R.id.content).getText().toString());
        // A count of 2 is the note row plus Cid's reply.
        BackendRule.await(() -> replies(detail).getAdapter().getCount() == 2);
        assertEquals("Cid:well done", replyText(detail, 0));

        send(detail, "nice run");
        BackendRule.await(() -> replies(detail).getAdapter().getCount() == 3);
        // The new reply comes after Cid's, and the header's comment count rises to 2.
        assertEquals("Bob:nice run", replyText(detail, 1));
        assertEquals("2", ((Button) replies(detail).getChildAt(0).findViewById(R.id.comment)).getText().toString());
        assertEquals(bob.userId, note.replies.get(1).author.userId);
        assertEquals("nice run", note.replies.get(1).content);

        // Finishing returns RESULT_OK with the note as an extra, its reply count already updated.
        detail.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Note back = shadowOf(detail).getResultIntent().getParcelableExtra("note");
        assertEquals(2, (int) back.getReplySize());
    }

    @Test
    public void aReplyToAReplyNamesItsTarget() {
        NoteEndpoints.Note note = annsNote("ran 10 km");
        CommunityDetailActivty_ detail = openDetail();
        BackendRule.await(() -> replies(detail).getAdapter().getCount() == 2);

        ListView list = replies(detail);
        // Tapping Cid's reply makes him the target of the next one, shown as sender@target and
        // stored with his id and name.
        list.getAdapter().getView(1, null, list).performClick();
        send(detail, "thanks");
        BackendRule.await(() -> replies(detail).getAdapter().getCount() == 3);
        assertEquals("Bob@Cid:thanks", replyText(detail, 1));
        NoteEndpoints.Reply reply = note.replies.get(1);
        assertEquals(cid.userId, reply.toUserId);
        assertEquals("Cid", reply.toUserName);
    }

    @Test
    public void ownReplyIsDeleted() {
        NoteEndpoints.Note note = annsNote("ran 10 km");
        // Bob's own reply is seeded before the detail opens, so it is adapter row 2.
        NoteEndpoints.Reply mine = NoteEndpoints.reply(server.backend(), bob, note, "first!", null);
        CommunityDetailActivty_ detail = openDetail();
        BackendRule.await(() -> replies(detail).getAdapter().getCount() == 3);

        ListView list = replies(detail);
        // Tapping one's own reply asks to delete it, and button2 confirms.
        list.getAdapter().getView(2, null, list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_notice_button2).performClick();
        BackendRule.await(() -> mine.deleted);
        BackendRule.await(() -> replies(detail).getAdapter().getCount() == 2);
        assertEquals("Cid:well done", replyText(detail, 0));
        // After the deletion the header's comment count is back to 1.
        assertEquals("1", ((Button) replies(detail).getChildAt(0).findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void likersAreListed() {
        NoteEndpoints.Note note = annsNote("ran 10 km");
        NoteEndpoints.like(server.backend(), cid, note);
        NoteEndpoints.like(server.backend(), ann, note);
        CommunityDetailActivty_ detail = openDetail();
        // The header names both likers in this order although Cid liked first.
        assertTrue(header(detail, R.id.text1).getText().toString().startsWith("Ann、Cid"));

        header(detail, R.id.text1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView likers = dialog.findViewById(R.id.listView);
        // Tapping the names opens a dialog whose liker list loads asynchronously.
        BackendRule.await(() -> likers.getAdapter().getCount() == 2);
        assertEquals("Ann", ((TextView) likers.getAdapter().getView(0, null, likers).findViewById(R.id.name)).getText().toString());
        assertEquals("Cid", ((TextView) likers.getAdapter().getView(1, null, likers).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aTopicOpensTheTopicsNotes() {
        annsNote("#Marathon# today", "#Marathon#");
        NoteEndpoints.addNote(server.backend(), cid, "#Marathon# tomorrow", Collections.singletonList("#Marathon#"));
        NoteEndpoints.addNote(server.backend(), cid, "swimming", null);
        // Newest first, row 0 is the untagged swimming note, so row 1 opens a note tagged with the
        // topic.
        CommunityDetailActivty_ detail = openDetail(1);

        TextView content = header(detail, R.id.content);
        // The topic in the content is a clickable TopicSpan, and exactly one is expected.
        TopicSpan[] topics = ((Spanned) content.getText()).getSpans(0, content.length(), TopicSpan.class);
        assertEquals(1, topics.length);
        // onClick is called directly, standing in for a tap on the span's text.
        topics[0].onClick(content);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommunityOfTopicActivity_.class.getName(), intent.getComponent().getClassName());

        CommunityOfTopicActivity_ topic = Robolectric.buildActivity(CommunityOfTopicActivity_.class, intent).setup().get();
        RecyclerView list = topic.findViewById(R.id.list);
        BackendRule.await(() -> CommunitySupport.noteRows(list).size() == 2);
        // The topic screen lists both tagged notes, newest first, without the swimming note.
        assertEquals(Arrays.asList("#Marathon# tomorrow", "#Marathon# today"), CommunitySupport.noteTexts(list));
        // The header's participant label is filled after loading, so its text is awaited.
        BackendRule.await(() -> "2人参与".equals(((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString()));
        assertEquals("#Marathon#", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aNoteAndAUserAreReported() {
        NoteEndpoints.Note note = annsNote("buy my pills");
        CommunityDetailActivty_ detail = openDetail();
        detail.findViewById(R.id.topbarRight).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ComplaintActivity_.class.getName(), intent.getComponent().getClassName());

        ComplaintActivity_ complaint = Robolectric.buildActivity(ComplaintActivity_.class, intent).setup().get();
        // The stored complaint records the kind, the reported id, a one-letter code for the chosen
        // button, and the reporter.
        complaint.findViewById(R.id.radiobutton4).performClick();
        complaint.findViewById(R.id.topbarRight).performClick();
        // The thanks view appears once the report is accepted, so it is awaited before the backend
        // is read.
        BackendRule.await(() -> complaint.findViewById(R.id.thanks).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("note", note.id, "t", bob.userId),
                Arrays.asList(NoteEndpoints.notes(server.backend()).complaints.get(0)));

        // as the chat settings report a user
        Intent user = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity_.class).putExtra("userId", ann.userId);
        // With a userId extra and no note the same screen reports a user; complaints are kept in
        // arrival order, so this is the second.
        ComplaintActivity_ userComplaint = Robolectric.buildActivity(ComplaintActivity_.class, user).setup().get();
        userComplaint.findViewById(R.id.radiobutton3).performClick();
        userComplaint.findViewById(R.id.topbarRight).performClick();
        BackendRule.await(() -> userComplaint.findViewById(R.id.thanks).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("user", ann.userId, "h", bob.userId),
                Arrays.asList(NoteEndpoints.notes(server.backend()).complaints.get(1)));
    }
}
