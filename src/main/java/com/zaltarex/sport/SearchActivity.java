/*
 * Shows a searchable user list. Typing, pressing Enter, pull-to-refresh and reaching the end of
 * the list all funnel into search, which asks UserAction for pages of 20 matches and hands each
 * reply to searchMoreListener. The listener fills FriendListAdapter, putting locally matched
 * friends from FriendManager ahead of the first server page and appending later pages.
 * currentKeyWord, currentKeyWordHasResult and index are the shared paging state: search sets them
 * before a request, and the listener checks and advances them when the reply arrives. Tapping a
 * friend row opens a chat for an accepted friend and the profile screen otherwise.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.ui.ChatActivity;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.manager.FriendManager;
import com.zaltarex.sport.adatper.FriendListAdapter;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on the first non-empty search and reused for every later request.
	 */
	private UserAction action;
	
	/**
	 * Next page number to request. It is set to 1 when a new keyword search starts and incremented
	 * after each page that returned rows for the current keyword.
	 */
	private int index = 0;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	@ViewById(R.id.searchWrapper)
	protected FrameLayout searchWrapper;
	
	@ViewById(R.id.searchInput)
	protected EditText searchInput;
	
	@ViewById(R.id.clearText)
	protected ImageButton clearText;
	
	@ViewById(R.id.searchback)
	protected LinearLayout searchback;
	
	@ViewById(R.id.listView)
	protected MyListView listView;

	@ViewById(R.id.emptyview)
	protected FrameLayout emptyview;
	private FriendListAdapter adapter;
	
	@AfterViews
	public void afterViews() {
		topbarText.setText(R.string.title_search);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		ViewUtils.setDrawableLeft(searchInput,R.drawable.search_icon, 18);
		init();
	}
	
	@Click(R.id.top_bar_left)
	protected void clickBack(View v) {
		this.finish();
	}
	
	/**
	 * Runs from afterViews after views are injected, because every listener below dereferences
	 * injected views.
	 */
	private void init() {
		adapter = new FriendListAdapter(this);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh passes the untrimmed text, so "ab " and "ab" count as different
				// keywords when compared with currentKeyWord.
				search(true, searchInput.getText().toString());
			}
		});
		
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Loads the next page for the current text, using the index left by the last
				// successful reply.
				search(false, searchInput.getText().toString());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is cast without a check, so every adapter item must be a FriendItemBean;
				// rows of any other type are ignored.
				FriendListAdapter.FriendItemBean bean = (FriendListAdapter.FriendItemBean)((Adapter)parent.getAdapter()).getItem(position);
				// type 0 marks a friend entry
				if(bean.getType() == 0) {
					Friend f = (Friend)bean.getData();
					if(f.isFriend)
						toChat(f);	
					else 
						toInfo(f);
				}
			}
		});
		
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int code, KeyEvent arg2) {
				if(code == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN) {
					search(true, searchInput.getText().toString().trim());
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
	}
	
	@AfterTextChange(R.id.searchInput)
	protected void afterTextChanged(Editable s) {
		// Each edit that leaves non-empty text starts a new first-page search, so typing "abc" can
		// issue three requests; the keyword check in searchMoreListener discards replies for "a"
		// and "ab".
		if(!TextUtils.isEmpty(s.toString())) {
			emptyview.setVisibility(View.GONE);
			clearText.setVisibility(View.VISIBLE);
			//搜索
			search(true, s.toString().trim());
		} else {
			emptyview.setVisibility(View.VISIBLE);
			clearText.setVisibility(View.INVISIBLE);
		}
	}
	
	@Click(R.id.clearText)
	protected void clearText(View v) {
		searchInput.setText("");
	}
	
	@ItemClick(R.id.listView)
	protected void clickItem(int position) {
		
	}
	
	
	/**
	 * Refresh mode restarts at page 1, but only when the keyword changed or the last search for it
	 * produced no rows; otherwise it returns without a request. Non-refresh mode requests page
	 * index: after "ab" returned page 1, index is 2, so reaching the list end fetches rows 21 to
	 * 40.
	 */
	private void search(boolean refesh, String keyWord) {
		// Blank or whitespace-only text empties the list instead of querying.
		if(TextUtils.isEmpty(keyWord.trim())) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		} else {
			if(refesh) {
				if(!keyWord.equals(this.currentKeyWord) || !currentKeyWordHasResult) {
					index = 1;
					// Cleared before the request, so an empty reply leaves it false and the next
					// refresh of the same keyword retries.
					currentKeyWordHasResult = false;
					this.currentKeyWord = keyWord;
					if(action == null)
						action = new UserAction(this);
					action.search(index, 20, keyWord, searchMoreListener);
				}
				return;				
			}
			currentKeyWordHasResult = false;
			this.currentKeyWord = keyWord;
			if(action == null)
				action = new UserAction(this);
			action.search(index, 20, keyWord, searchMoreListener);
		}
	}
	
	/**
	 * Keyword of the newest request; replies carrying any other keyword are discarded.
	 */
	private String currentKeyWord = "";
	
	/**
	 * True once a reply for currentKeyWord returned at least one row; it stops refresh from
	 * repeating a first-page search that already succeeded.
	 */
	private boolean currentKeyWordHasResult = false;
	
		
	/**
	 * Handles every UserAction search reply. datas[0] is compared with currentKeyWord, so only the
	 * reply to the newest keyword changes the list.
	 */
	private Request.OnResultListener<List<Friend>> searchMoreListener  = new Request.OnResultListener<List<Friend> >() {

		@Override
		public void onResult(int requestCode, ServerError errorCode, List<Friend> result,
				Object... datas) {
			// Stops the refresh spinner whatever the outcome, including errors and stale replies.
			if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			// status 1 means the request succeeded
			if(requestCode == 1 && result != null && result.size() > 0) {
				if(datas != null && datas.length > 0) {
					String keywork = (String)datas[0];
					if(currentKeyWord.equals(keywork)) {
						currentKeyWordHasResult = true;
					} else {
						return;
					}
					// On page 1 the list is rebuilt, with local friend matches first and then the
					// server rows unsorted; later pages go through addDataNonSortAndStack.
					if(index == 1) {
						adapter.setData(FriendManager.search(searchInput.getText().toString()));
						adapter.addDataNonSort(result);
					} else {
						adapter.addDataNonSortAndStack(result);
					}
					
					adapter.notifyDataSetChanged();
					// Advanced only for a non-empty reply to the current keyword, so an empty or
					// stale reply leaves the next end-of-list request on the same page.
					index++;
				}
			} else if(requestCode == 1 && index == 1 && datas != null && datas.length > 0
					&& currentKeyWord.equals(datas[0])) {
				adapter.setData(FriendManager.search(searchInput.getText().toString()));
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_fade_in_100, R.anim.anim_fade_out_100);
	}

	@Override
	public void onClick(View v) {
		// The emptyview case has no statements of its own, so that id runs the same
		// finish-with-fade as the back button.
		switch(v.getId()) {
			case R.id.emptyview:
				
			case R.id.top_bar_left:
				this.finish();
				overridePendingTransition(R.anim.anim_fade_in_100, R.anim.anim_fade_out_100);
				break;
			case R.id.clearText:
				searchInput.setText("");
				clearText.setVisibility(View.INVISIBLE);
				break;
		}
	}
	
	/**
	 * Opens ChatActivity with chat type 1, the friend's userId and the User built by toUser().
	 */
	private void toChat(Friend friend) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", friend.userId);
		intent.putExtra("chatUser", friend.toUser());
		startActivity(intent);
		
	}
	private void toInfo(Friend f) {
		if(f != null && !TextUtils.isEmpty(f.userId)) {			
			// Ids starting with "coach" get no profile screen, so the tap does nothing.
			if(!f.userId.startsWith("coach")) {
				UserInfoActivity_.intent(SearchActivity.this)
				.extra("userId",f.userId)
				.start();				
			}
		}
	}
}
