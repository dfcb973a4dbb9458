/*
 * Lists a gym's membership cards page by page. The user's own card at that gym is shown as a list
 * header when the server returns one. afterViews wires the list, then starts two independent
 * requests, loadMyCard and loadCards(true). Pull-to-refresh repeats both, and reaching the last
 * row asks for the next page. pageIndex and isLoading are shared between page requests. The page
 * number advances only when a page brings cards, and only one page request runs at a time.
 */
package com.zaltarex.sport;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.http.action.Urls;
import com.zaltarex.sport.adatper.MyVipCenterListAdapter;
import com.zaltarex.sport.bean.Card;
import com.zaltarex.sport.bean.MyCardInfo;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The membership cards of one gym (opened from the gym's chat): my card there on top, when I have
 * one, then the cards the gym sells; a card opens its detail, where it is bought.
 */
@EActivity(R.layout.activity_vipcenter_list)
public class VipCenterActivity extends BaseActivity {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected Button topbarRight;
	@ViewById(R.id.list)
	protected MyListView list;
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	@ViewById(R.id.empty)
	protected ImageView empty;

	/**
	 * Required; without it the screen closes at once.
	 */
	@Extra
	protected String gymId;

	private MyVipCenterListAdapter adapter;
	private GymAction action;
	/**
	 * The header row for my card. It is inflated and added once, then refilled on each load.
	 */
	private View myCardView;

	/**
	 * The next page to ask for, counting from 1. It is reset to 1 on refresh and raised after each
	 * page that returns cards.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Keeps scrolling and refresh from overlapping; a page call made while one is loading is
	 * dropped.
	 */
	private boolean isLoading = false;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_vip_center);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		if (gymId == null) {
			finish();
			return;
		}
		action = new GymAction(this);
		adapter = new MyVipCenterListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list counts my card's row too, so the item comes from the list itself
				Object item = parent.getItemAtPosition(position);
				// With addHeaderView(view) the header row carries no Card, so tapping my own card
				// opens nothing.
				if (item instanceof Card) {
					VipCardInfoActivity_.intent(VipCenterActivity.this).extra("card", (Card) item).start();
				}
			}
		});
		list.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadCards(false);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMyCard();
				loadCards(true);
			}
		});
		loadMyCard();
		loadCards(true);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View v) {
		finish();
	}

	private void loadMyCard() {
		action.getMyCard(gymId, new Request.OnResultListener<MyCardInfo>() {
			@Override
			public void onResult(int status, ServerError error, MyCardInfo card, Object... extra) {
				// A card without a name counts as none, so no header is added. The finishing check
				// avoids adding views to a closing screen.
				if (status == 1 && card != null && !TextUtils.isEmpty(card.cardName) && !VipCenterActivity.this.isFinishing()) {
					showMyCard(card);
				}
			}
		});
	}

	private void showMyCard(MyCardInfo card) {
		// addHeaderView runs only once, so a refresh refills the same header instead of stacking a
		// second one.
		if (myCardView == null) {
			myCardView = LayoutInflater.from(this).inflate(R.layout.activity_vipcenter_list_item, list, false);
			list.addHeaderView(myCardView);
		}
		((TextView) myCardView.findViewById(R.id.cardName)).setText(card.cardName);
		((TextView) myCardView.findViewById(R.id.cardIssuerArea)).setText(getString(R.string.vip_card_mine, card.userLevel == null ? "" : card.userLevel));
		// The validity line stays blank when cardEnd is missing or not positive. Otherwise cardEnd
		// is read as milliseconds since the epoch and formatted as a local date.
		String validity = "";
		if (card.cardEnd != null && card.cardEnd > 0) {
			validity = getString(R.string.vip_card_available_time_to,
					new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(card.cardEnd)));
		}
		((TextView) myCardView.findViewById(R.id.cardType)).setText(validity);
		((TextView) myCardView.findViewById(R.id.cardPrice)).setText(card.usedTimes == null ? ""
				: getString(R.string.vip_card_times_left, card.usedTimes));
		ImageView image = (ImageView) myCardView.findViewById(R.id.image);
		if (!TextUtils.isEmpty(card.cardImage)) {
			Glide.with(this).load(Urls.DOWNLOAD_IMG + card.cardImage).into(image);
		} else {
			image.setImageResource(R.drawable.d_vipcard_bg);
		}
		// A header means the screen is not empty, even when the gym sells no cards.
		empty.setVisibility(View.INVISIBLE);
	}

	private void loadCards(boolean refresh) {
		// A refresh that arrives during a page load is dropped as well.
		if (isLoading) return;
		// Resetting here makes the answer clear the adapter before adding page 1.
		if (refresh) pageIndex = 1;
		isLoading = true;
		action.getGymCards(gymId, pageIndex, pageSize, new Request.OnResultListener<List<Card>>() {
			@Override
			public void onResult(int status, ServerError error, List<Card> cards, Object... extra) {
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				if (status == 1) {
					// pageIndex is still 1 only for the first page. The old rows are therefore
					// cleared just before the new ones go in, keeping the list filled until the
					// answer arrives.
					if (pageIndex == 1) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
					// An empty or missing page leaves pageIndex unchanged, so the next scroll to
					// the end asks for the same page again. For example, after two full pages of
					// 20, pageIndex is 3.
					if (cards != null && cards.size() > 0) {
						adapter.addDatas(cards);
						pageIndex++;
					}
				}
				// This runs even on failure, so a failed first load shows a picture while a failed
				// later page keeps the rows already shown.
				if (adapter.isEmpty() && myCardView == null) {
					empty.setVisibility(View.VISIBLE);
					// Status -2 shows the network-error picture; any other status shows the
					// no-data picture.
					empty.setImageResource(status == -2 ? R.drawable.empty_net_error : R.drawable.empty_data);
				} else {
					empty.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
