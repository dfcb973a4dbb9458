/*
 * Builds a bottom-anchored dialog whose content is a vertical list filled at run time. Both
 * constructors apply the floating style and call init, which sets up the window and the white root
 * layout. Callers then append titles and buttons in display order with addTitle and add, and each
 * row is followed by a one-pixel divider. A button tap reports its caller-chosen id to the single
 * OnClickListener, if one is set.
 */
package com.zaltarex.invitation;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class PopupDialog extends Dialog {
	LinearLayout rootView;
	OnClickListener listener;
	float textSize;

	public PopupDialog(Context context) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		init();
	}

	public PopupDialog(Context context, int theme) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(R.style.DialogThemeEnToTopExToBottom);
		getWindow().setGravity(Gravity.BOTTOM);
		rootView = new LinearLayout(getContext());
		rootView.setGravity(Gravity.BOTTOM);
		rootView.setBackgroundColor(0xffffffff);
		rootView.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootView);
		// Full width and content height, so the dialog grows with each row added.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Default text size in sp for rows added after this point.
		textSize = 16;
	}

	/**
	 * Converts dp to pixels with the display density, truncating toward zero; 50dp at density 3
	 * gives 150 pixels and 0.5dp gives 1.
	 */
	private int dp2px(float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Affects only titles and buttons added after this call; existing rows keep their size.
	 */
	public void setTextSize(int spValue) {
		textSize = spValue;
	}

	public void addTitle(String text, int gravity) {
		TextView title = new TextView(getContext());
		title.setText(text);
		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		title.setGravity(gravity);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(llp);
		title.setPadding(dp2px(20), dp2px(10), dp2px(20), dp2px(10));
		rootView.addView(title);

		View divider = new View(getContext());
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(llp);
		divider.setBackgroundColor(0xaae7e7e7);
		rootView.addView(divider);
	}

	/**
	 * Adds a 50dp-high button with the given background resource; buttonId is the value the
	 * listener receives, not a view id.
	 */
	public void add(final int buttonId, String str, int image) {
		Button button = new Button(getContext());
		button.setText(str);
		button.setTextColor(0xff333333);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(image);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp2px(50));
		button.setLayoutParams(llp);
		// Half-dp top padding: at density 2 this is 1 pixel, and at density 1 it truncates to 0.
		button.setPadding(0, dp2px(0.5f), 0, 0);

		rootView.addView(button);

		View divider = new View(getContext());
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(llp);
		divider.setBackgroundColor(0xaae7e7e7);
		rootView.addView(divider);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at tap time, so it can be set before or after buttons are
				// added; if none is set, a tap does nothing.
				if (listener != null)
					listener.onClick(buttonId);
			}
		});
	}

	/**
	 * Resolves the string resource and passes it to the text overload.
	 */
	public void add(int buttonId, int strId, int imageId) {
		String s = getContext().getResources().getString(strId);
		add(buttonId, s, imageId);
	}

	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

	public interface OnClickListener {
		public void onClick(int buttonId);
	}
}
