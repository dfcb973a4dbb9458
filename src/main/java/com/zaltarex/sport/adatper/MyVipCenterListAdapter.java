/*
 * Feeds a list view with membership card rows. addDatas appends cards and refreshes the view, and
 * getView fills one recycled or newly inflated row per card. The type line is built from a string
 * resource with the card's cycle or times, and the picture is loaded through Glide or falls back
 * to a drawable.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.http.action.Urls;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of membership cards: name, gym, what the card gives (a period or a number of visits) and
 * its price.
 */
public class MyVipCenterListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned by the adapter. addDatas copies the elements in, so later changes to the caller's list
	 * do not show up here.
	 */
	private List<Card> datas = new ArrayList<Card>();

	public MyVipCenterListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored with no refresh, while an empty list still calls
	 * notifyDataSetChanged.
	 */
	public void addDatas(List<Card> cards) {
		if (cards != null) {
			datas.addAll(cards);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify the view, so rows refresh only on a later addDatas or notifyDataSetChanged.
	 */
	public void clear() {
		datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_vipcenter_list_item, parent, false);
		}
		Card card = datas.get(position);
		((TextView) convertView.findViewById(R.id.cardName)).setText(card.getName());
		((TextView) convertView.findViewById(R.id.cardIssuerArea)).setText(card.gymName);
		String type = "";
		// Cycle is tested first, so a card matching both shows the cycle text. A card matching
		// neither shows an empty type line.
		if (card.typeOfCycle()) {
			type = context.getString(R.string.vip_card_cycle, card.getCycle());
		} else if (card.typeOfTimes()) {
			type = context.getString(R.string.vip_card_times, card.getTimes());
		}
		((TextView) convertView.findViewById(R.id.cardType)).setText(type);
		((TextView) convertView.findViewById(R.id.cardPrice)).setText(context.getString(R.string.pay_price, card.getPrice()));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (card.getImage() != null) {
			// The load address is Urls.DOWNLOAD_IMG followed by card.getImage().
			Glide.with(context).load(Urls.DOWNLOAD_IMG + card.getImage()).into(image);
		} else {
			image.setImageResource(R.drawable.d_vipcard_bg);
		}
		return convertView;
	}
}
