/*
 * Feeds the community tab: a two-column RecyclerView whose adapter holds an activity slider, a
 * section row with the unread count, and notes two per row. refresh starts three independent
 * requests: activities, unread count and the first note page. Scrolling near the end asks for
 * further pages, and a pull or a local broadcast after a note is posted runs refresh again. Each
 * callback checks isAdded before touching views, and showEmpty decides from the rows collected
 * whether the empty picture shows.
 */
package com.zaltarex.sport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.ReleaseService;
import com.zaltarex.sport.adatper.CommunityFragmentAdapter;
import com.zaltarex.sport.bean.Active;
import com.zaltarex.sport.bean.Note;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * The community page of Fragment2: the activity slider on top, then one section with the unread
 * count and the notes of everyone, 20 a page, two a row.
 */
@EFragment(R.layout.activity_community_fragment)
public class CommunityFragment extends BaseFragment {
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;

	@ViewById(R.id.list)
	protected RecyclerView list;

	@ViewById(R.id.empty)
	protected ImageView empty;

	protected CommunityFragmentAdapter adapter;

	private GridLayoutManager gridLayoutManager;
	private NoteAction action;
	/**
	 * Section row followed by note rows, built here and given to the adapter; null until the first
	 * successful page.
	 */
	private List<CommunityFragmentAdapter.Data> dataTarget;

	/**
	 * Next note page to ask for, from 1; it advances only when a page brings rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private boolean isLoading = false;
	/**
	 * Last unread count received, also passed to the adapter; clearUnread zeroes both.
	 */
	private int unreadNumber = 0;

	@AfterViews
	protected void afterViews() {
		adapter = new CommunityFragmentAdapter(this);
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// the slider and the section rows take the whole row, notes one half
				return adapter.getItemViewType(position) == 2 ? 1 : 2;
			}
		});
		list.setLayoutManager(gridLayoutManager);
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Checked when the scroll state changes, not on every pixel. When the last visible
				// position is within 5 of the item count, the next page is asked for. Example: 23
				// items with position 18 visible gives 23 <= 23, so it loads.
				if (!isLoading && gridLayoutManager.getItemCount() <= gridLayoutManager.findLastVisibleItemPosition() + 5) {
					list(false);
				}
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		// Registered here and unregistered in onDestroyView, so the receiver lives as long as the
		// view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(releaseReceiver, new IntentFilter(ReleaseService.NOTE_RELEASE_SUCCESS));
		refresh();
	}

	/** A note of mine was posted: the feed is read again. */
	private BroadcastReceiver releaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(releaseReceiver);
		super.onDestroyView();
	}

	public void refresh() {
		// The three requests run side by side and may finish in any order; each callback updates
		// only its own part.
		getActive();
		getUnreadNumber();
		list(true);
	}

	/**
	 * Called when the unread notes are opened: the count is gone until the next refresh.
	 */
	public void clearUnread() {
		unreadNumber = 0;
		if (adapter != null) {
			adapter.setUnreadNumber(0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The note detail hands back the changed (or deleted) note.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null && adapter != null) {
			Note note = data.getParcelableExtra("note");
			adapter.notifyNoteChanged(note);
			// Passing 1 means an emptied list shows the no-data picture, not the network one.
			showEmpty(1);
		}
	}

	private NoteAction action() {
		// Created on first use, so the first call needs the fragment attached to an activity.
		if (action == null) {
			action = new NoteAction(getActivity());
		}
		return action;
	}

	private void getActive() {
		action().getActive(new Request.OnResultListener<List<Active>>() {
			@Override
			public void onResult(int code, ServerError error, List<Active> result, Object... args) {
				// isAdded drops answers that come after the fragment has left its activity.
				if (code == 1 && result != null && isAdded()) {
					adapter.setSliders(result);
					showEmpty(code);
				}
			}
		});
	}

	private void getUnreadNumber() {
		action().getUnreadNoteNumber(new Request.OnResultListener<Integer>() {
			@Override
			public void onResult(int code, ServerError error, Integer result, Object... args) {
				if (code == 1 && result != null && isAdded()) {
					unreadNumber = result;
					adapter.setUnreadNumber(unreadNumber);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * A refresh asks for page 1 again; page 1 replaces the rows and puts the section first.
	 */
	private void list(final boolean refresh) {
		// A refresh during a load is dropped, not queued; the pull spinner then stops when the
		// running load returns.
		if (isLoading) return;
		if (refresh) pageIndex = 1;

		isLoading = true;
		action().loadNote(pageIndex, pageSize, new Request.OnResultListener<List<Note>>() {
			@Override
			public void onResult(int code, ServerError error, List<Note> result, Object... args) {
				// Cleared before the isAdded check, so a detached answer does not block later
				// loads.
				isLoading = false;
				if (!isAdded()) return;
				swipeRefreshLayout.setRefreshing(false);

				if (code == 1) {
					if (dataTarget == null) dataTarget = new ArrayList<CommunityFragmentAdapter.Data>();
					// Page 1 replaces everything and puts the section row first, so notes always
					// follow it.
					if (pageIndex == 1) {
						dataTarget.clear();
						dataTarget.add(CommunityFragmentAdapter.convert(getString(R.string.cm_section_latest), null));
					}
					if (result != null && result.size() > 0) {
						dataTarget.addAll(CommunityFragmentAdapter.convert(result));
						// Advances only on a non-empty page, so a failed or empty page is asked
						// for again on the next scroll.
						pageIndex++;
					}
					adapter.setData(dataTarget);
				}
				// Runs on failure too, so a first load that fails shows the network picture.
				showEmpty(code);
			}
		});
	}

	private void showEmpty(int code) {
		// only the section row means no notes at all
		boolean noNotes = dataTarget == null || dataTarget.size() <= 1;
		if (noNotes) {
			empty.setVisibility(View.VISIBLE);
			// -2 picks the network error picture; any other code picks the no-data picture.
			empty.setImageResource(code == -2 ? R.drawable.empty_net_error : R.drawable.empty_data);
		} else {
			empty.setVisibility(View.INVISIBLE);
		}
	}
}
