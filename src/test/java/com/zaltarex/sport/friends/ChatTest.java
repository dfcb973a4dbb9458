/*
 * Exercises chat against the backend that BackendRule provides. The tests create two or three
 * accounts, switch the logged-in user with AccountSupport.logIn to see both ends of a message, and
 * check which activity each button starts and with which extras. Helpers build the chat intent,
 * type and send text through the first EditText and Button in the chat container, open the chat
 * settings from a profile, and search a view tree by class. Results from the backend arrive later,
 * so checks on them go through BackendRule.await.
 */
package com.zaltarex.sport.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.EMConversation;
import com.easemob.chat.ui.ChatActivity;
import com.zaltarex.sport.ChatSetting_;
import com.zaltarex.sport.ComplaintActivity_;
import com.zaltarex.sport.FriendMessageListActivity_;
import com.zaltarex.sport.GymMessageActivity_;
import com.zaltarex.sport.MainActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.VipCenterActivity_;
import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.ZkConversation;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.view.LittleSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Account;
import backend.FriendEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void chatWithAUserSendsTheMessageAndOpensTheirProfile() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        AccountSupport.logIn(me.phone, me.password);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob.userId)).setup().get();
        send(chat, "See you at the gym");
        // Waits until Ann's own copy of the conversation with Bob holds the sent message before
        // switching users.
        BackendRule.await(() -> EMChatManager.getInstance().getConversation(bob.userId).getMsgCount() == 1);

        // Logging in as Bob makes the same message readable from his side, where it counts as
        // unread.
        AccountSupport.logIn(bob.phone, bob.password);
        EMConversation received = EMChatManager.getInstance().getConversation(me.userId);
        assertEquals(1, received.getUnreadMsgCount());
        assertEquals("See you at the gym", ((TextMessageBody) received.getLastMessage().getBody()).getMessage());

        // The chat screen was built from chatWith(bob.userId), so its top-bar button opens Bob's
        // profile.
        chat.findViewById(R.id.topbarRight).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.userId, profile.getStringExtra("userId"));
    }

    @Test
    public void gymChatShowsItsMessagesAndMembers() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        AccountSupport.logIn(me.phone, me.password);
        CmdMessage push = new CmdMessage("m1");
        push.fromId = "gym7";
        push.messageContent = "Yoga moves to room 2";
        CmdConversation messages = new CmdConversation();
        messages.addMessage(push);
        // The count is put as 1L, a long. Android's typed Bundle getters return their default for
        // a stored value of another type, so an int here would not be read as a long.
        Intent intent = chatWith("gym7").putExtra("unreadCmdMessageCount", 1L).putExtra("cmdConversation", messages);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // With a gym id, the chat shows the gym options row and the unread badge taken from the
        // extra.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.gymChatOptGroup).getVisibility());
        TextView badge = chat.findViewById(R.id.unreadMsgNumber);
        assertEquals("1", badge.getText().toString());

        chat.findViewById(R.id.member).performClick();
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(VipCenterActivity_.class.getName(), members.getComponent().getClassName());
        assertEquals("gym7", members.getStringExtra("gymId"));

        chat.findViewById(R.id.message).performClick();
        Intent list = shadowOf(chat).getNextStartedActivity();
        assertEquals(GymMessageActivity_.class.getName(), list.getComponent().getClassName());
        CmdConversation shown = list.getParcelableExtra("cmdConversation");
        assertEquals("Yoga moves to room 2", shown.getLastMessage().messageContent);
        // After the message list has been opened, the badge is hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void chatSettingsBlockReportAndDeleteAFriend() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        FriendEndpoints.befriend(server.backend(), me.userId, bob.userId);
        AccountSupport.logIn(me.phone, me.password);
        UserInfoActivity_ profile = FriendsTest.openProfile(bob);
        ChatSetting_ settings = openSettings(profile);

        // touchUp is used rather than performClick. The first touch blocks Bob on the backend.
        AccountSupport.touchUp(settings.findViewById(R.id.chatSwitch));
        BackendRule.await(() -> FriendEndpoints.isBlack(server.backend(), me.userId, bob.userId));
        // The second touch waits until the switch is enabled again after the first change, then
        // lifts the block.
        BackendRule.await(() -> settings.findViewById(R.id.chatSwitch).isEnabled());
        AccountSupport.touchUp(settings.findViewById(R.id.chatSwitch));
        BackendRule.await(() -> !FriendEndpoints.isBlack(server.backend(), me.userId, bob.userId));

        settings.findViewById(R.id.report).performClick();
        Intent report = shadowOf(settings).getNextStartedActivity();
        assertEquals(ComplaintActivity_.class.getName(), report.getComponent().getClassName());
        assertEquals(bob.userId, report.getStringExtra("userId"));

        settings.findViewById(R.id.delete).performClick();
        BackendRule.await(settings::isFinishing);
        assertFalse(FriendEndpoints.areFriends(server.backend(), me.userId, bob.userId));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not pass results between activities by itself, so the settings' result
        // is handed to the profile by hand, with the settings intent as the request it answers.
        // The profile then offers to add Bob again.
        shadowOf(profile).receiveResult(settings.getIntent(),
                Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(profile.getString(R.string.add_to_friend),
                ((TextView) profile.findViewById(R.id.addToFriendText)).getText().toString());
    }

    @Test
    public void aBlockedFriendIsShownBlocked() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        FriendEndpoints.befriend(server.backend(), me.userId, bob.userId);
        AccountSupport.logIn(me.phone, me.password);
        // The block is set on the backend before the settings open, so the checked switch must
        // come from the state the screen loads.
        FriendEndpoints.block(server.backend(), me.userId, bob.userId);
        ChatSetting_ settings = openSettings(FriendsTest.openProfile(bob));
        assertTrue(((LittleSwitch) settings.findViewById(R.id.chatSwitch)).isChecked());
    }

    @Test
    public void conversationListCountsUnreadMessagesAndInvites() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        Account carl = AccountSupport.account(server.backend(), "Carl", "M");
        // Carl's invite and Bob's message are the two items that Ann's list and badge must count.
        FriendEndpoints.invite(server.backend(), carl.userId, me.userId);
        AccountSupport.logIn(bob.phone, bob.password);
        send(Robolectric.buildActivity(ChatActivity.class, chatWith(me.userId)).setup().get(), "Run tonight?");
        BackendRule.await(() -> EMChatManager.getInstance().getConversation(me.userId).getMsgCount() == 1);
        AccountSupport.logIn(me.phone, me.password);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSelectChange(1);
        TextView badge = main.findViewById(R.id.bottom_button_1_inner_news);
        // "2" is the one unread message plus the invite.
        BackendRule.await(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        // Takes the first ListView found depth-first under the view pager.
        ListView list = (ListView) find(main.findViewById(R.id.viewPager), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        View chatRow = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) chatRow.findViewById(android.R.id.text1)).getText().toString());
        // The row's second line puts the unread count in parentheses before the last message text.
        assertEquals("(1) Run tonight?", ((TextView) chatRow.findViewById(android.R.id.text2)).getText().toString());

        // Row 0 is Bob's chat; clicking it starts ChatActivity with his id and a User parcel named
        // Bob.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.userId, chat.getStringExtra("userId"));
        assertEquals("Bob", ((User) chat.getParcelableExtra("chatUser")).userName);

        // Row 1 holds the invite conversation, and clicking it opens the friend message list
        // instead of a chat.
        assertNotNull(((ZkConversation) list.getAdapter().getItem(1)).inviteconversation);
        list.performItemClick(null, 1, 1);
        assertEquals(FriendMessageListActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void send(ChatActivity chat, String text) {
        // Relies on the input field and the send button being the first EditText and the first
        // Button, in depth-first order, under the container.
        View screen = chat.findViewById(R.id.container);
        find(screen, EditText.class).setText(text);
        find(screen, Button.class).performClick();
    }

    private static Intent chatWith(String userId) {
        // chatUser carries a User built from the id alone, next to chatType 1 and the same id as
        // "userId".
        User user = new User(userId);
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", userId).putExtra("chatUser", user);
    }

    /** The settings screen the profile's top bar opens, started with what the profile gave it. */
    private static ChatSetting_ openSettings(UserInfoActivity_ profile) {
        // The profile's top-bar button is clicked only after it has become visible.
        BackendRule.await(() -> profile.findViewById(R.id.topbarRight).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.topbarRight).performClick();
        // peek reads the for-result request without taking it off the queue, and its intent starts
        // the settings so they get the same extras the profile sent.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(ChatSetting_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatSetting_.class, intent).setup().get();
    }

    /** The first view of the class in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches pre-order and depth-first: the root is tested first, then each child subtree in
        // index order, so the first match in layout order wins. Returns null when nothing matches;
        // a root that does not match and is not a ViewGroup ends the search at once.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
