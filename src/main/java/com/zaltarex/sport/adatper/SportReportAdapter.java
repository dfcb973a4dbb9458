/*
 * Turns a list of SportItem records into list rows, each drawn as a SportDataItem. The
 * three-argument setData stores the smallest and largest calorie values, and each row's bar width
 * is scaled between them. setAmountCalorie supplies a total, so each row can show its share of
 * that total on the right. Rows are built once with a fixed 60dp height and reused. Text, icon,
 * aerobic percent and width are set again on every getView call.
 */
package com.zaltarex.sport.adatper;

import android.app.Activity;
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

public class SportReportAdapter extends BaseAdapter {
	private Activity activity;
	private List<SportItem> datas;
	private int width = 0;
	private float minCalorie = 0;
	/**
	 * Gap between the largest and smallest calorie values; while it is zero, getWidthPercent gives
	 * every row full width.
	 */
	private float disCalorie = 0;
	private float amountCalorie = 0;
	private String sex;
	
	
	public SportReportAdapter(Activity activity) {
		this.activity = activity;
		width = activity.getResources().getDisplayMetrics().widthPixels;
	}
	
	public void setData(List<SportItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	public void setAmountCalorie(float amountCalorie) {
		this.amountCalorie = amountCalorie;
		notifyDataSetChanged();
	}
	
	/**
	 * A null or empty list is ignored, so the earlier data and calorie range stay in place. min
	 * and max must be non-null whenever the list has items.
	 */
	public void setData(SportItem min, SportItem max, String sex, List<SportItem> datas) {
		if (datas != null && datas.size() > 0) {
			this.datas = datas;
			minCalorie = min.calorie;
			disCalorie = max.calorie - minCalorie;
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
		if (convertView == null) {
			convertView = new SportDataItem(parent.getContext());
			// 60dp is converted to pixels for the row height, and one fifth of it (12dp) becomes
			// the left and right padding.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getContext().getResources().getDisplayMetrics());
			AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(layoutParam);
			convertView.setPadding(height/5, 0, height/5, 0);
			
			SportDataItem item = (SportDataItem)convertView;
			item.setLeftDrawableWidth(20);
			item.setLeftDrawableHeight(20);
			item.setLeftDrawablePadingRight(10);
			item.setTextSize(11);
			item.setRectHeight(11);
		}
		
		SportDataItem viewItem = (SportDataItem)convertView;
		// getView is only called while getCount is nonzero, which requires a list set by setData.
		SportItem dataItem = datas.get(position);
		String typeString = "";
		int iconId = -1;
		int type = SportModel.getType(dataItem.type);
		
		if (type != -1) {
			iconId = SportModel.getWhiteTypeIcon(type);
			viewItem.setLeftDrawable(iconId);
		}
		
		int typeNameId = SportModel.getTypeName(type);
		// A name id of 0 or -1 means no name resource, so the type text stays empty.
		if (typeNameId != -1 && typeNameId != 0) {
			typeString = activity.getString(typeNameId);
		}

		NumberFormat formmat = NumberFormat.getInstance();
		formmat.setMaximumFractionDigits(1);
		formmat.setGroupingUsed(false);
		
		viewItem.setText(activity.getString(R.string.sport_item_tpl1, typeString, formmat.format(dataItem.usedTime), formmat.format(dataItem.calorie)));
		// "M" maps to 1; any other value, including a sex that was never set, maps to 2.
		viewItem.setAerobicPrecent(SportModel.getAerobicPercent(type, 0, "M".equals(sex) ? 1 : 2));
		viewItem.setWidthPercent(getWidthPercent(dataItem));
		
		// With no total, the share is not computed, which also avoids dividing by zero. Example:
		// 50 calories of a 200 total formats as 25%.
		if (amountCalorie != 0) {
			formmat = NumberFormat.getPercentInstance();
			formmat.setMaximumFractionDigits(1);
			formmat.setGroupingUsed(false);
			viewItem.setRightText(formmat.format(dataItem.calorie/amountCalorie));
		}
		
		return convertView;
	}
	
	private float getWidthPercent(SportItem item) {
		// Example: min 100, max 300 and item 200 give (200-100)/200 = 0.5. A single row, or equal
		// min and max, gives 1.
		if (item != null && disCalorie != 0 && getCount() != 1) {
			return (item.calorie - minCalorie) / disCalorie;
		} else {
			return 1; 
		}
	}
}
