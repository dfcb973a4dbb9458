/*
 * Lists all membership cards of the user in a pull-to-refresh list and shows an image when the
 * list is empty. load asks the server for the cards, and its callback fills the adapter, clearing
 * it first on a fresh load. The same callback chooses between a network-error image and a no-data
 * image. Tapping a card opens MyVipActivity with that card as an extra.
 */
package com.zaltarex.sport;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.adatper.MyVipCenterListAdapter;
import com.zaltarex.sport.bean.Card;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_vipcenter_list)
public class MyVipCenterActivity extends BaseActivity {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected Button topbarRight;
	@ViewById(R.id.topbar)
	protected FrameLayout topbar;
	@ViewById(R.id.list)
	protected MyListView list;
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	@ViewById(R.id.empty)
	protected ImageView empty;
	@ViewById(R.id.redPoint)
	protected ImageView redPoint;

	private MyVipCenterListAdapter adapter;

	private GymAction action;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.my_cards);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);

		adapter = new MyVipCenterListAdapter(this);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				load(true);
			}
		});
		list.setAdapter(adapter);
		// Starts the first load right away, so the list fills without a pull gesture.
		load(true);

	}

	@ItemClick(R.id.list)
	protected void clickListItem(int position) {
		Card c = (Card) adapter.getItem(position);

		// The key "card" must match the @Extra field name in MyVipActivity, or that screen
		// receives null and closes itself.
		MyVipActivity_.intent(this).extra("card", c).start();
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View v) {
		finish();
	}

	/**
	 * Counts loaded batches. getMyAllCards takes no page number, so this value only decides
	 * whether the next successful result clears the adapter.
	 */
	private int index = 1;
	private boolean isLoading = false;

	private void load(boolean fresh) {
		// Drops a new request while one is still in flight. isLoading is cleared only in the
		// callback.
		if (isLoading) {
			return;
		}
		if (action == null) {
			action = new GymAction(this);
		}
		if (fresh) {
			index = 1;
		}
		isLoading = true;
		action.getMyAllCards(new Request.OnResultListener<List<Card>>() {

			@Override
			public void onResult(int code, ServerError error, List<Card> gyms, Object... attr) {
				// Stops the pull-to-refresh spinner on every result, whether it succeeded or not.
				swipeRefreshLayout.setRefreshing(false);
				isLoading = false;
				if (code == 1) {

					if (gyms != null && gyms.size() > 0) {
						empty.setVisibility(View.INVISIBLE);
						// A fresh load clears the old cards before adding the new ones. Otherwise
						// a pull-to-refresh would show each card twice.
						if (index == 1) {
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						adapter.addDatas(gyms);
						index++;
					}
				}

				if (adapter.isEmpty()) {
					empty.setVisibility(View.VISIBLE);
					// Code -2 selects the network-error image. Every other result that leaves the
					// adapter empty shows the no-data image.
					if (code == -2) {
						empty.setImageResource(R.drawable.empty_net_error);
					} else {
						empty.setImageResource(R.drawable.empty_data);
					}
				} else {
					empty.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
