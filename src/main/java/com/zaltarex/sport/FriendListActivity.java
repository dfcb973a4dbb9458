/*
 * Shows the friend list screen. afterViews sets the top bar title, hides the right icon, puts a
 * back icon on the left and places one FriendListFragment into listContainer. Tapping the left
 * icon closes the activity.
 */
package com.zaltarex.sport;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 好友关系
 *
 */
@EActivity(R.layout.activity_friend_list)
public class FriendListActivity extends BaseActivity {
    @ViewById protected ImageView topbarLeft;
    @ViewById protected TextView topbarText;
    @ViewById protected ImageView topbarRight;
    
    @AfterViews
    public void afterViews() {
        // The right icon is made INVISIBLE, not GONE, so it still takes its space in the top bar.
        topbarText.setText(R.string.title_my_friend);
        topbarRight.setVisibility(View.INVISIBLE);
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
        
        // A new list fragment is added only when none is already restored. The "friendFragment" tag lets
        // the fragment manager find it later.
        if (getSupportFragmentManager().findFragmentByTag("friendFragment") == null) {
            FriendListFragment listFragment = new FriendListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.listContainer, listFragment, "friendFragment");
            transaction.commit(); 
        }
    }
    
    @Click
    protected void topbarLeft() {
        finish();
    }
}
