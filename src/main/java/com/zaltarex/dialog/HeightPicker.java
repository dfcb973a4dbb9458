/*
 * A dialog anchored to the bottom of the screen that picks a height with two wheels: a whole part
 * from MIN to MAX and one decimal digit. The index of the whole-number wheel is the value minus 1,
 * and the index of the decimal wheel is the digit itself. Confirm closes the dialog and reports
 * their sum to OnHeightPickListener. setValue maps a float back onto the two wheel positions.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class HeightPicker extends Dialog {
	private static final int MIN = 1;
	private static final int MAX = 210;
	WheelView integerPart;
	WheelView decimalPart1;
	Button cancle;
	Button confirm;
	public interface OnHeightPickListener {
		public void onHeightPick(float height);
	}
	OnHeightPickListener listener;
	int tag = 1;

	protected HeightPicker(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init();
	}

	public HeightPicker(Context context, int theme) {
		super(context, theme);
		this.init();
	}

	public HeightPicker(Context context) {
		super(context, R.style.DialogThemeEnToTopExToBottom);
		this.init();
	}

	private void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_height_picker);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(
				R.style.WindowAnimationEnToTopExToBottom);

		integerPart = (WheelView) findViewById(R.id.picker_i);
		decimalPart1 = (WheelView) findViewById(R.id.picker_f1);
		cancle = (Button) findViewById(R.id.picker_cancel);
		confirm = (Button) findViewById(R.id.picker_confirm);

		integerPart.setCyclic(true);
		decimalPart1.setCyclic(true);
		integerPart.setVisibleItems(3);
		decimalPart1.setVisibleItems(3);

		MyNumericAdapter i = new MyNumericAdapter(this.getContext(), MIN, MAX, Gravity.CENTER);
		i.setItemHeight(50);
		i.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
		i.setSelectTextColor(Color.parseColor("#ffffd600"));
		integerPart.setAdapter(i);
		// Index 70 shows 71, the whole value the dialog starts on.
		integerPart.setCurrentItem(70);

		MyNumericAdapter f1 = new MyNumericAdapter(this.getContext(), 0, 9, Gravity.CENTER);
		f1.setItemHeight(50);
		f1.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
		f1.setSelectTextColor(Color.parseColor("#ffffd600"));
		decimalPart1.setAdapter(f1);
		
		cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeightPicker.this.dismiss();
			}

		});
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeightPicker.this.dismiss();
				// The index plus 1 gives the whole part and each decimal step adds 0.1, so indexes
				// 169 and 5 give 170.5.
				if (listener != null) listener.onHeightPick(integerPart.getCurrentItem() + 1 + decimalPart1.getCurrentItem() * 0.1f);
			}
		});
	}
	
	/**
	 * Values outside 1 to 210 leave the whole-number wheel where it is; the decimal wheel moves
	 * only when the computed digit is between 0 and 9.
	 */
	public void setValue(float v) {
		int i = (int) v;
		if (i >= 1 && i <= 210) {
			integerPart.setCurrentItem(i - 1);
		}
		// Takes the first decimal digit by truncation, so 170.5 gives 1705 - 1700 = 5; a negative
		// value gives a negative digit, which is skipped.
		int f = (int)(v * 10 - i * 10);
		if (f >= 0 && f <= 9) {
			decimalPart1.setCurrentItem(f);
		}
	}

	public void setTag(int i) {
		tag = i;
	}

	public void setOnPickListener(OnHeightPickListener lis) {
		listener = lis;
	}

	/**
	 * A number adapter that also applies the given text gravity and a 20sp text size to each item
	 * view.
	 */
	private class MyNumericAdapter extends NumericWheelAdapter {
		int gravity;
		public MyNumericAdapter(Context context, int minValue, int maxValue, int gravity) {
			super(context, minValue, maxValue);
			this.gravity = gravity;
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setGravity(gravity);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}
}
