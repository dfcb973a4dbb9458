package com.zaltarex.sport.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zaltarex.sport.FriendListActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.adatper.FriendListAdapter;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.FriendsSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.FriendEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void friendListShowsMyFriendsAndOpensTheirProfile() {
        Account me = FriendsSupport.account(server.backend(), "Ann", "F");
        Account bob = FriendsSupport.account(server.backend(), "Bob", "M");
        FriendsSupport.account(server.backend(), "Carl", "M");
        FriendEndpoints.befriend(server.backend(), me.userId, bob.userId);
        FriendsSupport.login(me);

        FriendListActivity_ activity = Robolectric.buildActivity(FriendListActivity_.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        BackendRule.await(() -> list.getAdapter().getCount() == 2);
        // a letter row, then Bob
        FriendListAdapter.FriendItemBean row = (FriendListAdapter.FriendItemBean) list.getAdapter().getItem(1);
        assertEquals("Bob", ((Friend) row.getData()).userName);

        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.userId, next.getStringExtra("userId"));
        assertTrue(next.getBooleanExtra("isFriend", false));
    }
}
