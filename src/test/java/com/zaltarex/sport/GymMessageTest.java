package com.zaltarex.sport;

import android.content.Intent;
import android.view.View;

import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.dao.CmdMessageDao;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GymMessageTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static CmdMessage message(String id, String toId, String title, String url, long time) {
        CmdMessage msg = new CmdMessage();
        msg.messageId = id;
        msg.fromId = "gym7";
        msg.fromName = "Iron Hall";
        msg.toId = toId;
        msg.messageTitle = title;
        msg.messageContent = title + " today";
        msg.url = url;
        msg.gmtCreate = time;
        return msg;
    }

    @Test
    public void theGymsMessagesAreListedMarkedReadAndTheirLinkOpens() {
        String userId = AccountSupport.logIn(server.backend(), "Ann", "", 0, 0, 0).userId;
        // two pushes from the gym, as the chat stores them
        CmdMessageDao dao = DaoFactory.createCmdMessageDao(RuntimeEnvironment.getApplication(), userId);
        dao.insert(message("m1", userId, "Pool closed", "", 1000L));
        CmdMessage last = message("m2", userId, "New class", "http://gym.example/spinning", 2000L);
        dao.insert(last);

        Intent intent = new Intent().putExtra("cmdConversation", new CmdConversation(last));
        GymMessageActivity activity = Robolectric.buildActivity(GymMessageActivity_.class, intent).setup().get();
        BackendRule.await(() -> activity.msgList.getAdapter().getItemCount() == 2);
        for (CmdMessage stored : dao.loadCmdMessages(userId, "gym7")) {
            assertTrue(stored.isRead);
        }

        activity.msgList.measure(0, 0);
        activity.msgList.layout(0, 0, 480, 800);
        View link = null;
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
