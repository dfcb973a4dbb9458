/*
 * Shows the labels from the weeks string array as fixed-size TextViews. The entry whose position
 * equals select is drawn in yellow, and every other entry in white. A tap is passed to an
 * AdapterView.OnItemClickListener with a null parent and id 0. setSelect only stores the index
 * without notifying the adapter, so the highlight moves only when rows are bound again.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarex.sport.R;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder>{
	private int select = 0;
	private AdapterView.OnItemClickListener itemClickListener;
	private ArrayList<String> weeks = new ArrayList<>();
	
	public WeekAdapter(Context context) {
		String[] strings = context.getResources().getStringArray(R.array.weeks);
		for (String week: strings) {
			weeks.add(week);
		}
	}

	@Override
	public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each cell is one seventh of the screen width, less 1dp in pixels times 6/7 in integer
		// math. Example: 1080px wide at density 3 gives 1080/7 = 154, minus 3*6/7 = 2, so 152.
		int width = parent.getContext().getResources().getDisplayMetrics().widthPixels / 7 - (int)
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, parent.getContext().getResources().getDisplayMetrics()) * 6/7;
		// Cells are never narrower than 50dp, even on narrow screens.
		if (width < (int)ViewUtils.dp2px(parent.getContext(), 50)) {
			width = (int)ViewUtils.dp2px(parent.getContext(), 50);
		}
		TextView textView = new TextView(parent.getContext());
		textView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)ViewUtils.dp2px(parent.getContext(), 50)));
		textView.setBackgroundColor(0xff333333);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xffffffff);
		return new WeekViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(final WeekViewHolder holder, final int position) {
		String text = weeks.get(position);
		final TextView tv = (TextView)holder.itemView;
		tv.setText(text);
		if (position == select) {
			tv.setTextColor(0xffFFD600);
		} else {
			tv.setTextColor(0xffffffff);
		}
		// A new listener is attached on each bind so that it captures the position being bound.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(null, tv, position, 0);
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return weeks.size();
	}
	
	static class WeekViewHolder extends RecyclerView.ViewHolder {
		public WeekViewHolder(View itemView) {
			super(itemView);
		}
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
