/*
 * Shows friend invitation messages in a list, with a back button in the top bar. afterViews first
 * fills the adapter from the handleMessage extra when it has entries, then requests invitations
 * through UserAction.getFriendInviteMessage. On a successful, non-empty reply the fetched invites
 * are appended to the messages list, followed by the handleMessage entries. That combined list
 * then replaces the adapter data.
 */
package com.zaltarex.sport;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.FriendMessageListAdatper;
import com.zaltarex.sport.bean.InviteMessage;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 通知消息列表界面
 *
 */
@EActivity(R.layout.activity_friend_message_list)
public class FriendMessageListActivity extends BaseActivity {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.list)
	protected ListView list;
	
	@Extra
	protected ArrayList<InviteMessage> handleMessage;
	@Extra
	protected ArrayList<InviteMessage> messages;
	protected FriendMessageListAdatper adapter;
	
	/**
	 * Created lazily in getInviteMessage and reused by later calls.
	 */
	UserAction action;
	
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_friend_notice);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		adapter = new FriendMessageListAdatper(this);
		list.setAdapter(adapter);
		if(handleMessage!=null&&handleMessage.size()>0){
			adapter.setData(handleMessage);
		}
		getInviteMessage();
	}
	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	private void getInviteMessage(){
		if(action==null){
			action = new UserAction(this);
		}
		action.getFriendInviteMessage(new Request.OnResultListener<List<InviteMessage>>() {
			
			@Override
			public void onResult(int status, ServerError error, List<InviteMessage> result,
					Object... objects) {
				// A failed request or an empty result leaves whatever afterViews put on screen
				// from handleMessage.
				if(status == 1){
					if(result!=null&&result.size()>0){
						if (FriendMessageListActivity.this.messages == null) {
							messages = new ArrayList<InviteMessage>();
						}
						// Rows end up as any messages passed in the extra, then the fetched
						// invites, then the handled ones. For example, 0 passed, 3 fetched and 2
						// handled gives 5 rows, with the handled ones last.
						messages.addAll(result);
						if (FriendMessageListActivity.this.handleMessage != null && FriendMessageListActivity.this.handleMessage.size() > 0) {
							messages.addAll(FriendMessageListActivity.this.handleMessage);
						}
						adapter.setData(messages);
						// Closes the screen if the adapter still reports no rows after the new
						// data is set.
						if (adapter.getCount() == 0) {
							finish();
						}
					}
				}
			}
		});
	}
}
