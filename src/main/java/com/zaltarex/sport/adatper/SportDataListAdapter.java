/*
 * Lists one row per sport activity. Each row is a SportDataItem showing the sport icon and name,
 * its time and calories, a bar whose width grows with the calories, and optionally its share of a
 * total. The four-argument setData also supplies the lowest and highest calorie items, which fix
 * the scale used by getWidthPercent, and the sex used for the aerobic percentage. setAmountCalorie
 * sets the total used for the right-hand percentage.
 */
package com.zaltarex.sport.adatper;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.SportDataItem;

import java.text.NumberFormat;
import java.util.List;

public class SportDataListAdapter extends BaseAdapter {
	private List<SportItem> datas;
	private int width = 0;
	private float minCalorie = 0;
	private float disCalorie = 0;
	private float amountCalorie = 0;
	private Activity activity;

	private String sex;

	public SportDataListAdapter(Activity activity) {
		super();
		this.activity = activity;
		width = activity.getResources().getDisplayMetrics().widthPixels;
	}

	public void setData(List<SportItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setAmountCalorie(float amount) {
		this.amountCalorie = amount;
		notifyDataSetChanged();
	}

	public void setData(SportItem minCalorieItem, SportItem maxCalorieItem, String sex, List<SportItem> datas) {
		// An empty or null list changes nothing, and both calorie items must be non-null here.
		// disCalorie is the calorie range, e.g. 300 - 100 = 200.
		if (datas != null && datas.size() > 0) {
			this.datas = datas;
			this.minCalorie = minCalorieItem.calorie;
			this.disCalorie = maxCalorieItem.calorie - minCalorieItem.calorie;
			this.sex = sex;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows get the 60dp height, font and drawable sizes; recycled rows already have
		// them.
		if (convertView == null) {
			convertView = new SportDataItem(parent.getContext());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getContext().getResources().getDisplayMetrics());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(lp);

			Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/square.ttf");

			SportDataItem item = (SportDataItem) convertView;
			item.setRightTextTypeface(typeface);
			item.setLeftDrawableWidth(20);
			item.setLeftDrawableHeight(20);
			item.setLeftDrawablePadingRight(10);
			item.setTextSize(11);
			item.setRectHeight(11);
		}

		SportDataItem viewItem = (SportDataItem) convertView;
		SportItem dataItem = datas.get(position);
		int type = SportModel.getType(dataItem.type);
		if (type != -1) {
			viewItem.setLeftDrawable(SportModel.getWhiteTypeIcon(type));
		}
		int typeNameResId = SportModel.getTypeName(type);
		String typeName = "";
		// A missing type name, -1 or 0, leaves the name empty.
		if (typeNameResId != -1 && typeNameResId != 0) {
			typeName = activity.getString(typeNameResId);
		}

		NumberFormat nf = NumberFormat.getInstance();
		// One decimal and no grouping: 1234.56 is shown as 1234.6.
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);
		viewItem.setText(activity.getString(R.string.sport_item_tpl1, typeName, nf.format(dataItem.usedTime), nf.format(dataItem.calorie)));
		// Any value other than "M", null included, selects index 2.
		int sexIndex = "M".equals(sex) ? 1 : 2;
		viewItem.setAerobicPrecent(SportModel.getAerobicPercent(type, 0, sexIndex));
		viewItem.setWidthPercent(getWidthPercent(dataItem));

		// A zero total skips the percentage, which also avoids dividing by zero; 50 of 200
		// calories shows as 25%.
		if (amountCalorie != 0) {
			nf = NumberFormat.getPercentInstance();
			nf.setMaximumFractionDigits(1);
			nf.setGroupingUsed(false);
			viewItem.setRightText(nf.format(dataItem.calorie / amountCalorie));
		}
		return convertView;
	}

	private float getWidthPercent(SportItem item) {
		// Returns full width when all items have the same calories, when there is one row, or when
		// no item is given.
		if (item == null || disCalorie == 0 || getCount() == 1) {
			return 1f;
		}
		// Linear scale from the lowest item: with minimum 100 and range 200, 200 calories gives
		// 0.5 and the lowest item gives 0.
		return (item.calorie - minCalorie) / disCalorie;
	}
}
