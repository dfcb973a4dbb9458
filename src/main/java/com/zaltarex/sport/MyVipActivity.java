/*
 * Shows the details of one membership card passed in as an intent extra, and lists that card's
 * usage records fetched from the server. afterViews fills the text fields from the card and then
 * starts the record request. If no card was passed, the activity closes instead. The request
 * callback creates the list adapter on the first non-null result and swaps the data on later
 * results.
 */
package com.zaltarex.sport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.bean.Card;
import com.zaltarex.sport.bean.UserRecord;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_vip_card)
public class MyVipActivity extends BaseActivity {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.cardName)
	protected TextView cardName;
	@ViewById(R.id.cardDate)
	protected TextView cardDate;
	@ViewById(R.id.cardPrice)
	protected TextView cardPrice;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.dateBuyCard)
	protected TextView dateBuyCard;
	@ViewById(R.id.dateAvailable)
	protected TextView dateAvailable;
	@ViewById(R.id.useCount)
	protected TextView useCount;
	@ViewById(R.id.vipLevel)
	protected TextView vipLevel;
	@ViewById(R.id.payForRecordListView)
	protected ListView payForRecordListView;
	/**
	 * Filled from the intent extra with the key "card", which MyVipCenterActivity sets when the
	 * user opens a list item.
	 */
	@Extra
	protected Card card;
	@ViewById(R.id.top_bar)
	protected FrameLayout topbar;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_my_vip_card);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);

		if (card != null) {
			// Year-month-day pattern with literal characters between the parts. card.getCreate()
			// and card.cardEnd are passed to the Date(long) constructor, which treats them as
			// milliseconds since the epoch.
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
			dateBuyCard.setText(df.format(new Date(card.getCreate())));
			dateAvailable.setText(df.format(new Date(card.cardEnd)));

			useCount.setText(String.valueOf(card.usedTimes));
			cardName.setText(card.getName());
			cardDate.setText(card.cardCycle);
			// The price is turned into a string and given a fixed currency suffix.
			cardPrice.setText(String.valueOf(card.getPrice()) + "元");
			vipLevel.setText(card.userLevel);
			// This replaces the title set at the top of afterViews with the card's own name.
			topbarText.setText(card.getName());
			getCardRecords();
		} else {
			finish();
		}

	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View v) {
		finish();
	}

	RecordAdapter adapter;

	/**
	 * Requests the records for the current card's id. A null result leaves the list as it was, so
	 * a failed request keeps any rows already shown.
	 */
	private void getCardRecords() {
		GymAction action = new GymAction(this);
		action.getMyCardRecords(card.getId(), new Request.OnResultListener<List<UserRecord>>() {

			@Override
			public void onResult(int code, ServerError error, List<UserRecord> object, Object... attr) {

				if (object != null) {
					if (adapter == null) {
						adapter = new RecordAdapter(MyVipActivity.this, object);
						payForRecordListView.setAdapter(adapter);
					} else {
						adapter.setData(object);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Each row is a single TextView built in code, with no layout inflation.
	 */
	private class RecordAdapter extends BaseAdapter {
		List<UserRecord> records;

		public RecordAdapter(Context context, List<UserRecord> records) {
			this.records = records;
		}

		public void setData(List<UserRecord> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return records != null ? records.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return records != null ? records.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new TextView with 10 dp padding on every side is created only when there is no
				// recycled view to reuse. Recycled views keep the padding they were given.
				convertView = new TextView(parent.getContext());
				int padding = (int) ViewUtils.dp2px(parent.getContext(), 10);
				convertView.setPadding(padding, padding, padding, padding);
			}
			TextView textView = (TextView) convertView;
			UserRecord r = records.get(position);
			// The formatter is built on first use and then shared by every row of this adapter.
			if (df == null) {
				df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			}
			// Rows are numbered from 1. For example, position 0 gives "1、" followed by the
			// record's creation time and its action text.
			String text = String.valueOf(position + 1) + "、" + df.format(r.gmtCreate) + "  " + r.actionInfo;
			textView.setText(text);
			return convertView;
		}

		SimpleDateFormat df;
	}
}
