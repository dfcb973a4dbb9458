/*
 * Robolectric tests for the friend screens against BackendRule's backend: the friend list, invite
 * messages and the main screen's badge, search, people nearby with a sex filter, and the profile's
 * invite, greeting and notes buttons. Each test creates accounts on the backend, sets up
 * friendships or invites through FriendEndpoints, and logs one account in. It then builds the
 * activity and waits with BackendRule.await for the server's answers to appear. The helpers at the
 * end read rows: names lays out a RecyclerView so its holders exist, row and position find list
 * rows by user name, and openProfile and awaitToast are static package-level helpers.
 */
package com.zaltarex.sport.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.easemob.chat.ui.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zaltarex.sport.CommunityOfUserActivity_;
import com.zaltarex.sport.FriendListActivity_;
import com.zaltarex.sport.FriendMessageListActivity_;
import com.zaltarex.sport.MainActivity;
import com.zaltarex.sport.PeopleNearbyActivity_;
import com.zaltarex.sport.SearchActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.adatper.FriendListAdapter;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.bean.InviteMessage;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Account;
import backend.FriendEndpoints;
import backend.NoteEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Gives each test its own backend.
     */
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void friendListShowsMyFriendsAndOpensTheirProfile() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        // A third account that is not a friend, so the list must leave it out.
        AccountSupport.account(server.backend(), "Carl", "M");
        FriendEndpoints.befriend(server.backend(), me.userId, bob.userId);
        AccountSupport.logIn(me.phone, me.password);

        FriendListActivity_ activity = Robolectric.buildActivity(FriendListActivity_.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Two rows are expected: a letter header and the only friend.
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        // a letter row, then Bob
        FriendListAdapter.FriendItemBean row = (FriendListAdapter.FriendItemBean) list.getAdapter().getItem(1);
        assertEquals("Bob", ((Friend) row.getData()).userName);

        // Tapping the friend's row opens the profile with the user id and isFriend set.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.userId, next.getStringExtra("userId"));
        assertTrue(next.getBooleanExtra("isFriend", false));
    }

    @Test
    public void invitesAreAcceptedAndRefused() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        Account carl = AccountSupport.account(server.backend(), "Carl", "M");
        // Two invites addressed to the logged-in account, each from a different sender.
        FriendEndpoints.invite(server.backend(), bob.userId, me.userId);
        FriendEndpoints.invite(server.backend(), carl.userId, me.userId);
        AccountSupport.logIn(me.phone, me.password);

        FriendMessageListActivity_ activity = Robolectric.buildActivity(FriendMessageListActivity_.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> list.getAdapter().getCount() == 2);

        // Accepting removes that invite's row and makes the two accounts friends.
        row(list, "Bob").findViewById(R.id.accept).performClick();
        BackendRule.await(() -> list.getAdapter().getCount() == 1);
        assertTrue(FriendEndpoints.areFriends(server.backend(), me.userId, bob.userId));

        row(list, "Carl").findViewById(R.id.refouse).performClick();
        // The screen is expected to finish once the refused invite was the last one.
        BackendRule.await(activity::isFinishing);
        assertFalse(FriendEndpoints.areFriends(server.backend(), me.userId, carl.userId));
    }

    @Test
    public void acceptingTheLastInviteClearsTheMessagesBadge() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        FriendEndpoints.invite(server.backend(), bob.userId, me.userId);
        AccountSupport.logIn(me.phone, me.password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the tab at index 1 before the badge is read.
        main.onSelectChange(1);
        TextView badge = main.findViewById(R.id.bottom_button_1_inner_news);
        // The badge appears once the pending invite is known.
        BackendRule.await(() -> badge.getVisibility() == View.VISIBLE);

        FriendMessageListActivity_ activity = Robolectric.buildActivity(FriendMessageListActivity_.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> list.getAdapter().getCount() == 1);
        row(list, "Bob").findViewById(R.id.accept).performClick();
        // Accepting the only invite must both finish the screen and hide the badge.
        BackendRule.await(() -> activity.isFinishing() && badge.getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchFindsUsersAndOpensAChatWithAFriendOrAProfile() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        // One matching account is a friend and one is not. The search for "Bob" matches both
        // names, whatever the case.
        Account bob = AccountSupport.account(server.backend(), "Bob Smith", "M");
        Account bobby = AccountSupport.account(server.backend(), "bobby", "M");
        AccountSupport.account(server.backend(), "Carl", "M");
        FriendEndpoints.befriend(server.backend(), me.userId, bob.userId);
        AccountSupport.logIn(me.phone, me.password);

        SearchActivity_ activity = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        ((EditText) activity.findViewById(R.id.searchInput)).setText("Bob");
        ListView list = activity.findViewById(R.id.listView);
        // the "other people" row, then both Bobs
        BackendRule.await(() -> list.getAdapter().getCount() == 3);

        // A friend's row opens a chat.
        list.performItemClick(null, position(list, "Bob Smith"), 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.userId, chat.getStringExtra("userId"));

        // A non-friend's row opens the profile.
        list.performItemClick(null, position(list, "bobby"), 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobby.userId, profile.getStringExtra("userId"));
    }

    @Test
    public void peopleNearbyAreListedNearestFirstAndFilteredBySex() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        // The device is placed at 39.90, 116.40. The other account moved 0.01 east stands nearer
        // than the one 0.01 north, because a degree of longitude is shorter at this latitude. The
        // account 0.05 north is furthest. An account with no position is never listed.
        place(AccountSupport.account(server.backend(), "Eve", "F"), 39.95, 116.40);
        place(AccountSupport.account(server.backend(), "Finn", "M"), 39.90, 116.41);
        place(AccountSupport.account(server.backend(), "Dora", "F"), 39.91, 116.40);
        AccountSupport.account(server.backend(), "Nowhere", "F");
        AccountSupport.logIn(me.phone, me.password);
        AccountSupport.deviceAt(39.90, 116.40, "Beijing", "Dongcheng");

        PeopleNearbyActivity_ activity = Robolectric.buildActivity(PeopleNearbyActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> names(list).equals(Arrays.asList("Finn", "Dora", "Eve")));

        // The top bar's right button opens the filter, and the female option is chosen from it.
        activity.findViewById(R.id.topbarRight).performClick();
        AccountSupport.choose(activity.getString(R.string.sex_female));
        BackendRule.await(() -> names(list).equals(Arrays.asList("Dora", "Eve")));

        // Tapping a nearby row opens a profile.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aSexFilterWithNobodyNearbyEmptiesTheList() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        place(AccountSupport.account(server.backend(), "Eve", "F"), 39.95, 116.40);
        AccountSupport.logIn(me.phone, me.password);
        AccountSupport.deviceAt(39.90, 116.40, "Beijing", "Dongcheng");

        PeopleNearbyActivity_ activity = Robolectric.buildActivity(PeopleNearbyActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> names(list).equals(Arrays.asList("Eve")));

        activity.findViewById(R.id.topbarRight).performClick();
        AccountSupport.choose(activity.getString(R.string.sex_male));
        // With no male account nearby, the filtered list has no rows.
        BackendRule.await(() -> names(list).isEmpty());
    }

    @Test
    public void profileInvitesSaysHelloAndOpensTheirNotes() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        // Two notes by the profile's owner, added directly on the backend.
        NoteEndpoints.addNote(server.backend(), bob, "Morning run", null);
        NoteEndpoints.addNote(server.backend(), bob, "Evening swim", null);
        AccountSupport.logIn(me.phone, me.password);

        UserInfoActivity_ activity = openProfile(bob);
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // Sending an invite reports success with a toast.
        activity.findViewById(R.id.addToFriend).performClick();
        awaitToast(activity.getString(R.string.invite_message_send_success));

        activity.findViewById(R.id.sayHello).performClick();
        awaitToast(activity.getString(R.string.post_success));
        // The greeting is stored as the last message of the conversation with that user, and its
        // body is not empty.
        EMMessage greeting = EMChatManager.getInstance().getConversation(bob.userId).getLastMessage();
        assertEquals(bob.userId, greeting.getTo());
        assertTrue(((TextMessageBody) greeting.getBody()).getMessage().length() > 0);

        // The notes button passes the owner's id and name to the notes screen.
        activity.findViewById(R.id.circle).performClick();
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityOfUserActivity_.class.getName(), notes.getComponent().getClassName());
        assertEquals(bob.userId, notes.getStringExtra("userId"));
        assertEquals("Bob", notes.getStringExtra("userName"));
    }

    @Test
    public void aRepeatedInviteAndAnInviteToAFriendAreToldApart() {
        Account me = AccountSupport.account(server.backend(), "Ann", "F");
        Account bob = AccountSupport.account(server.backend(), "Bob", "M");
        AccountSupport.logIn(me.phone, me.password);
        UserInfoActivity_ activity = openProfile(bob);

        activity.findViewById(R.id.addToFriend).performClick();
        awaitToast(activity.getString(R.string.invite_message_send_success));
        // A second invite to the same user is reported as a repeat.
        activity.findViewById(R.id.addToFriend).performClick();
        awaitToast(activity.getString(R.string.invite_message_send_repeat));

        // Bob accepts while the profile is still open
        FriendEndpoints.befriend(server.backend(), me.userId, bob.userId);
        activity.findViewById(R.id.addToFriend).performClick();
        // Once the two are friends, inviting again is reported as already friends.
        awaitToast(activity.getString(R.string.invite_message_already_friend));
    }

    /** The user's profile, once the server's answer is shown. */
    static UserInfoActivity_ openProfile(Account user) {
        // The profile is opened by user id only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity_.class).putExtra("userId", user.userId);
        UserInfoActivity_ activity = Robolectric.buildActivity(UserInfoActivity_.class, intent).setup().get();
        // Waits until the server's answer has filled in the name.
        BackendRule.await(() -> user.userName.equals(((TextView) activity.findViewById(R.id.name)).getText().toString()));
        return activity;
    }

    static void awaitToast(String text) {
        // Polls until the latest toast has exactly this text.
        BackendRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void place(Account account, double lat, double lon) {
        // gpsX holds the latitude and gpsY the longitude.
        account.gpsX = lat;
        account.gpsY = lon;
    }

    private static List<String> names(RecyclerView list) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create holders. A row
        // without a holder is recorded as null, so the list comparison still fails when rows are
        // missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    /** The invite row naming the user. */
    private static View row(ListView list, String userName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (userName.equals(((InviteMessage) list.getAdapter().getItem(i)).userName)) {
                // Builds a fresh row view with a null convertView, whose buttons act on that
                // invite.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no invite from " + userName);
    }

    /** The position of the user's row in a friend list. */
    private static int position(ListView list, String userName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header rows such as the letter row and the "other people" row do not hold a Friend,
            // so they are skipped.
            Object data = ((FriendListAdapter.FriendItemBean) list.getAdapter().getItem(i)).getData();
            if (data instanceof Friend && userName.equals(((Friend) data).userName)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + userName);
    }
}
