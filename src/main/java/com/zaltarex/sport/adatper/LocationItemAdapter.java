/*
 * Shows an array of city names as one button per row. Taps on a button, not clicks on a row, go to
 * a single listener with the tapped position, which the caller uses to look up the city.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaltarex.sport.R;

/**
 * One button a city; a tap on it is reported with the city's position.
 */
public class LocationItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null: setData turns null into an empty array, so getCount is then zero.
	 */
	private String[] data = new String[0];
	private OnItemButtonClickListener onItemButtonClickListener;

	public LocationItemAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] data) {
		// No notifyDataSetChanged is called here.
		this.data = data == null ? new String[0] : data;
	}

	public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener) {
		this.onItemButtonClickListener = onItemButtonClickListener;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_locationlist, parent, false);
		}
		Button button = (Button) convertView.findViewById(R.id.btnLocation);
		button.setText(data[position]);
		// A fresh listener is set on every bind because a recycled row changes position. It reads
		// onItemButtonClickListener at tap time, so a listener set later still applies.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemButtonClickListener != null) {
					onItemButtonClickListener.onItemButtonClick(position);
				}
			}
		});
		return convertView;
	}

	public interface OnItemButtonClickListener {
		public void onItemButtonClick(int position);
	}
}
