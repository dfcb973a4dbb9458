/*
 * Lists, two per row, the current user's notes with unseen replies or likes, fetched 20 at a time
 * through NoteAction.getUnreadNote. list(true), from afterViews and from pull-to-refresh, starts
 * again at page 1, and scrolling near the end asks for the next page. isLoading keeps at most one
 * request open. Notes changed on the detail screen come back under request 123 and are passed to
 * the adapter.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.sport.adatper.CommunityOfUserAdapter;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * My notes that have news (replies or likes I have not seen), opened from the unread count of the
 * community feed; 20 a page, two a row.
 */
@EActivity(R.layout.activity_community_of_me)
public class CommunityOfMeActivity extends BaseActivity {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;

	@ViewById(R.id.list)
	protected RecyclerView list;

	@ViewById(R.id.empty)
	protected ImageView empty;

	protected CommunityOfUserAdapter adapter;

	private GridLayoutManager gridLayoutManager;
	private NoteAction action;
	/**
	 * Rows built from the loaded notes and given to the adapter; null until the first successful
	 * page.
	 */
	private List<CommunityOfUserAdapter.Data> dataTarget;

	private int pageIndex = 1;
	private int pageSize = 20;
	private boolean isLoading = false;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_note_of_me);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);

		adapter = new CommunityOfUserAdapter(this);
		gridLayoutManager = new GridLayoutManager(this, 2);
		list.setLayoutManager(gridLayoutManager);
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When the last visible position is within 5 of the item count, the next page is
				// asked for. Example: 40 items with position 35 visible gives 40 <= 40.
				if (!isLoading && gridLayoutManager.getItemCount() <= gridLayoutManager.findLastVisibleItemPosition() + 5) {
					list(false);
				}
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				list(true);
			}
		});

		list(true);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
			Note note = data.getParcelableExtra("note");
			adapter.notifyNoteChanged(note);
			showEmpty(1);
		}
	}

	private void list(final boolean refresh) {
		if (isLoading) return;
		// Created on first use, when the activity is already attached.
		if (action == null) {
			action = new NoteAction(this);
		}
		// A refresh while a load is running has already returned above, so the page is not reset
		// then.
		if (refresh) pageIndex = 1;

		isLoading = true;
		action.getUnreadNote(pageIndex, pageSize, new Request.OnResultListener<List<Note>>() {
			@Override
			public void onResult(int code, ServerError error, List<Note> result, Object... args) {
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);

				if (code == 1) {
					if (dataTarget == null) dataTarget = new ArrayList<CommunityOfUserAdapter.Data>();
					// Checked in the callback, so page 1 replaces the rows held before.
					if (pageIndex == 1) dataTarget.clear();
					if (result != null && result.size() > 0) {
						dataTarget.addAll(CommunityOfUserAdapter.convert(result));
						// Advances only when rows arrived; an empty or failed page is asked for
						// again on the next scroll.
						pageIndex++;
					}
					adapter.setData(dataTarget);
				}
				// Runs on failure too, so a failed first load shows the network picture.
				showEmpty(code);
			}
		});
	}

	private void showEmpty(int code) {
		// Counts what the adapter holds, not dataTarget, so it follows the adapter's own changes
		// after notifyNoteChanged.
		if (adapter.getItemCount() == 0) {
			empty.setVisibility(View.VISIBLE);
			empty.setImageResource(code == -2 ? R.drawable.empty_net_error : R.drawable.empty_data);
		} else {
			empty.setVisibility(View.INVISIBLE);
		}
	}
}
