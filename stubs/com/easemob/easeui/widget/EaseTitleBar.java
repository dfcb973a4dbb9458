// Stand-in for the chat UI library's EaseTitleBar (com.easemob.easeui.widget): a bar showing a title.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EaseTitleBar extends FrameLayout {
	private final TextView titleView;

	public EaseTitleBar(Context context) {
		this(context, null);
	}

	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		titleView.setPadding(pad, pad, pad, pad);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only the title, where the library's bar also has left and right buttons.
	 */
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
}
