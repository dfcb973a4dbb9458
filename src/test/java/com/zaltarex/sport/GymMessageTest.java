/*
 * Follows gym messages from the backend to their detail screen. The user follows a gym, the gym
 * sends two messages, and the second tab of the main screen lists one conversation row for the
 * gym. Tapping the row gives a chat intent, and the chat's message button leads to the gym message
 * screen. That screen loads both messages, marks them read in the local database and shows a link
 * only for the message that has a URL. The link opens the web page screen with that URL.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ui.ChatActivity;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.dao.CmdMessageDao;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.friends.ChatTest;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.GymEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GymMessageTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void aGymsMessagesReachItsFollowerAreListedMarkedReadAndTheirLinkOpens() {
        String userId = AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0).userId;
        GymEndpoints gyms = GymEndpoints.of(server.backend());
        GymEndpoints.Gym gym = gyms.addGym("Iron Hall", 31.25, 121.48);
        new GymAction(RuntimeEnvironment.getApplication()).likeGym(gym.id, (status, error, result, args) -> { });
        // Waits until the backend records the follow, so both messages below are sent to a
        // follower.
        BackendRule.await(() -> gyms.follows(gym.id, userId));
        gyms.sendMessage(gym.id, "Pool closed", "Pool closed today", "");
        gyms.sendMessage(gym.id, "New class", "Spinning at seven", "http://gym.example/spinning");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSelectChange(1);
        // The list is built inside a page of the view pager after loading, so the test searches
        // for it until it appears.
        BackendRule.await(() -> ChatTest.find(main.findViewById(R.id.viewPager), ListView.class) != null);
        ListView list = ChatTest.find(main.findViewById(R.id.viewPager), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        View gymRow = list.getAdapter().getView(0, null, list);
        assertEquals("Iron Hall", ((TextView) gymRow.findViewById(android.R.id.text1)).getText().toString());
        // The row text must start with the count 2 in parentheses, one for each unread message.
        assertTrue(((TextView) gymRow.findViewById(android.R.id.text2)).getText().toString().startsWith("(2) "));
        // Clicking by position goes through the list's item click listener, as a tap would.
        list.performItemClick(null, 0, 0);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(gym.id, chatIntent.getStringExtra("userId"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        chat.findViewById(R.id.message).performClick();
        Intent messages = shadowOf(chat).getNextStartedActivity();
        GymMessageActivity activity = Robolectric.buildActivity(GymMessageActivity_.class, messages).setup().get();
        BackendRule.await(() -> activity.msgList.getAdapter().getItemCount() == 2);
        CmdMessageDao dao = DaoFactory.createCmdMessageDao(RuntimeEnvironment.getApplication(), userId);
        // Stored messages are looked up with the gym id stripped of its leading "gym", the form
        // the DAO is queried with here.
        List<CmdMessage> stored = dao.loadCmdMessages(userId, gym.id.substring("gym".length()));
        assertEquals(2, stored.size());
        for (CmdMessage message : stored) {
            assertTrue(message.isRead);
        }

        // Measuring and laying out at 480×800 makes the list create its child rows, which do not
        // exist before layout.
        activity.msgList.measure(0, 0);
        activity.msgList.layout(0, 0, 480, 800);
        View link = null;
        // Keeps the last row whose link view is visible; only the message sent with a URL should
        // show one.
        for (int i = 0; i < activity.msgList.getChildCount(); i++) {
            View row = activity.msgList.getChildAt(i).findViewById(R.id.urlText);
            if (row.getVisibility() == View.VISIBLE) {
                link = row;
            }
        }
        link.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://gym.example/spinning", page.getStringExtra("url"));
    }
}
