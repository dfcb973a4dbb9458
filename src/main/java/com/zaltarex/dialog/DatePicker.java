/*
 * A dialog anchored to the bottom of the screen, with year, month and day wheels for picking a
 * date no later than now. init builds the wheels, starts them on today's date, and hooks year and
 * month changes to updateDays. updateDays rebuilds the day wheel for that month's length and
 * clamps the selected day. Wheel positions are zero-based: the year index is added to MIN_YEAR,
 * the month index is the Calendar month (0 to 11), and the day index is the day minus 1. On
 * confirm, a future date shows a toast and keeps the dialog open; otherwise the dialog closes and
 * reports the year, the 1-based month and the day.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.sport.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePicker extends Dialog {
	/**
	 * The earliest selectable year, and also the offset between the year wheel's index and the
	 * real year; index 0 means this year.
	 */
	public static final int MIN_YEAR = 1949;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private Button cancle;
	private Button confirm;
	private OnClickListener listener;

	public interface OnClickListener {
		public void onClick(int year, int month, int day);
	}

	protected DatePicker(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init(false);
	}

	public DatePicker(Context context, int theme) {
		super(context, theme);
		this.init(false);
	}

	public DatePicker(Context context) {
		super(context, R.style.DialogThemeEnToTopExToBottom);
		this.init(false);
	}

	/**
	 * With limit true, the day wheel and its label are hidden; every constructor here passes
	 * false.
	 */
	private void init(boolean limit) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_date_picker);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(
				R.style.WindowAnimationEnToTopExToBottom);

		year = (WheelView) findViewById(R.id.picker_year);
		month = (WheelView) findViewById(R.id.picker_month);
		day = (WheelView) findViewById(R.id.picker_day);
		cancle = (Button) findViewById(R.id.picker_cancel);
		confirm = (Button) findViewById(R.id.picker_confirm);
		if (limit) {
			day.setVisibility(View.GONE);
			findViewById(R.id.day_label).setVisibility(View.GONE);
		}

		year.setCyclic(true);
		month.setCyclic(true);
		day.setCyclic(true);
		year.setVisibleItems(3);
		month.setVisibleItems(3);
		day.setVisibleItems(3);

		cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePicker.this.dismiss();
			}

		});
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Calendar.getInstance keeps the current time of day, so picking today gives a
				// time at or just before now and passes the future check below.
				c.set(year.getCurrentItem() + MIN_YEAR,
						month.getCurrentItem(), day.getCurrentItem() + 1);
				if (c.getTimeInMillis() > System.currentTimeMillis()) {
					Toast.makeText(DatePicker.this.getContext(),
							R.string.future_time, Toast.LENGTH_SHORT).show();
				} else {
					DatePicker.this.dismiss();
					if (listener != null) {
						// The month is shifted to 1-based for the listener, while the Calendar.set
						// call above keeps it 0-based.
						listener.onClick(year.getCurrentItem() + MIN_YEAR,
								month.getCurrentItem() + 1,
								day.getCurrentItem() + 1);
					}
				}
			}
		});

		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		// Years run from MIN_YEAR up to the current year, so the wheel never offers a later year.
		DateNumericAdapter y = new DateNumericAdapter(this.getContext(),
				MIN_YEAR, curYear);
		y.setItemHeight(50);
		y.setUnSelectTextColor(0xff2d3437);
		y.setSelectTextColor(0xffa0c231);
		year.setAdapter(y);
		year.setCurrentItem(curYear - MIN_YEAR);

		NumericWheelAdapter m = new DateNumericAdapter(this.getContext(), 1, 12);
		int curMonth = calendar.get(Calendar.MONTH);
		m.setItemHeight(50);
		m.setUnSelectTextColor(0xff2d3437);
		m.setSelectTextColor(0xffffd600);
		month.setAdapter(m);
		month.setCurrentItem(curMonth);

		// This local variable shadows the listener field only from here down; the confirm handler
		// above still reads the field.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				DatePicker.this.updateDays(year, month, day);

			}
		};
		year.setOnWheelChangedListener(listener);
		month.setOnWheelChangedListener(listener);

		// day
		this.updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the year and month, so a current day such as the 31st cannot
		// roll a shorter month over into the next one during the lenient set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		DateNumericAdapter dayAdapter = new DateNumericAdapter(
				this.getContext(), 1, maxDays);
		dayAdapter.setItemHeight(50);
		dayAdapter.setUnSelectTextColor(0xff2d3437);
		dayAdapter.setSelectTextColor(0xffa0c231);
		day.setAdapter(dayAdapter);
		// Clamps the previous day to the new month's length, so day 31 (index 30) moved to a
		// 30-day month becomes day 30 (index 29).
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	public void setDate(long dateLong) {
		try {
			Date date = new Date(dateLong);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int iyear = c.get(Calendar.YEAR);
			int imonth = c.get(Calendar.MONTH);
			int iday = c.get(Calendar.DAY_OF_MONTH);
			year.setCurrentItem(iyear - MIN_YEAR);
			month.setCurrentItem(imonth);
			day.setCurrentItem(iday - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects year-month-day text separated by dashes; if parsing fails, the exception is printed
	 * and no wheel moves.
	 */
	public void setDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		try {
			Date date2 = f.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(date2);
			int iyear = c.get(Calendar.YEAR);
			int imonth = c.get(Calendar.MONTH);
			int iday = c.get(Calendar.DAY_OF_MONTH);
			year.setCurrentItem(iyear - MIN_YEAR);
			month.setCurrentItem(imonth);
			day.setCurrentItem(iday - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnClickListener(OnClickListener lis) {
		listener = lis;
	}

	private class DateNumericAdapter extends NumericWheelAdapter {
		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

}
