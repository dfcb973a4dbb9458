/*
 * Loads friends through UserAction.loadFriends and shows them in a pull-to-refresh ListView backed
 * by FriendListAdapter. onViewCreated wires the views, turns the spinner on and makes the first
 * request. Pull-to-refresh and every onResume repeat that request through loadFriend. Each reply
 * stops the spinner, replaces or clears the rows, and sets the empty view from the adapter's final
 * state. Tapping a row that wraps a Friend opens UserInfoActivity_ for that friend's userId.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.FriendListAdapter;
import com.zaltarex.sport.bean.Friend;

import java.util.List;

public class FriendListFragment extends BaseFragment{
	
	private FriendListAdapter friendListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView friendList;
	View emptyView;
	public FriendListFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friendlist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		friendList = (ListView) view.findViewById(R.id.list);
		emptyView = view.findViewById(R.id.emptyView);
		friendListAdapter = new FriendListAdapter(getContext());
		friendList.setAdapter(friendListAdapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are FriendListAdapter.FriendItemBean wrappers; only a wrapper whose payload
				// is a Friend leads anywhere, and any other row is ignored on tap.
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof FriendListAdapter.FriendItemBean) {
					obj = ((FriendListAdapter.FriendItemBean)obj).getData();
					if (obj instanceof Friend) {
						Friend friend = (Friend) obj;
						// isFriend is passed as true for every profile opened from this list.
						UserInfoActivity_.intent(getActivity()).extra("userId", friend.userId)
						.extra("isFriend", true).start();
					}
				}
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFriend();
			}
		});
		// setRefreshing(true) only shows the spinner and does not fire onRefresh, so the
		// loadFriend call below is what actually starts the first fetch.
		swipeRefreshLayout.setRefreshing(true);
		loadFriend();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadFriend();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Needs swipeRefreshLayout, friendListAdapter and emptyView to be set already, so it may only
	 * run after onViewCreated has assigned them.
	 */
	private void loadFriend() {
		UserAction action = new UserAction(getActivity());
		action.loadFriends(new Request.OnResultListener<List<Friend>>() {
			
			@Override
			public void onResult(int status, ServerError error, List<Friend> result, Object... objects) {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// Only status 1 touches the rows. A non-empty result replaces them in the order
				// clear, set, sort, notify; a null or empty result clears them. Any other status
				// keeps the previous rows.
				if (status == 1) {
					if (result != null && result.size() > 0) {
						friendListAdapter.clear();
						friendListAdapter.setData(result);
						friendListAdapter.sortList();
						friendListAdapter.notifyDataSetChanged();
					}
					else {
						friendListAdapter.clear();
						friendListAdapter.notifyDataSetChanged();
					}
				}
				// Runs for every status, so a failed first load that leaves no rows still shows
				// the empty view.
				if (friendListAdapter.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				}
				else {
					emptyView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
