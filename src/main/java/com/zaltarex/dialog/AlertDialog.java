/*
 * A two-button notice dialog built from its own layout. Every constructor runs init first, which
 * finds the title, divider, message and both buttons, so the setters can fill them in afterwards.
 * Either button dismisses the dialog and then reports to an optional OnClickListener, passing 1
 * for confirm or 0 for cancel together with the current message text. The convenience constructors
 * set the title and message, hide the title when only a message is given, and allow cancelling by
 * touching outside. Closing with the back key can be turned off through setBackEnable.
 */
package com.zaltarex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class AlertDialog extends Dialog {

	TextView title;
	TextView message;
	View divider;
	Button confirm;
	Button cancle;
	/**
	 * Checked by onBackPressed; when false the back key is swallowed and the dialog stays open.
	 */
	boolean backEnable = true;

	private OnClickListener listener;

	public interface OnClickListener {
		public void onClick(int witch, String text);
	}

	protected AlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init();
	}

	public AlertDialog(Context context, int theme) {
		super(context, theme);
		this.init();
	}

	public AlertDialog(Context context) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		this.init();
	}

	/**
	 * Converts density-independent pixels to pixels for this display and truncates the result, so
	 * 10dp at density 1.5 gives 15.
	 */
	private int dip2px(float dipValue) {
		Resources r = getContext().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return (int) px;
	}

	public AlertDialog(Context context, String title, String message) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		this.init();
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(true);
	}

	public AlertDialog(Context context, String text, int dialogstyle) {
		super(context, dialogstyle);
		this.init();
		setTitleVisibility(View.GONE);
		setMessage(text);
		setCanceledOnTouchOutside(true);
	}

	public AlertDialog(Context context, String text) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		this.init();
		setTitleVisibility(View.GONE);
		setMessage(text);
		setCanceledOnTouchOutside(true);
	}

	public AlertDialog(Context context, String title, String message,
			OnClickListener lis) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		this.init();
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(true);
		this.setOnClickListener(lis);
	}

	public AlertDialog(Context context, String message, OnClickListener lis) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		this.init();
		setTitleVisibility(View.GONE);
		setMessage(message);
		setCanceledOnTouchOutside(true);
		this.setOnClickListener(lis);
	}

	public void setBackEnable(boolean enable) {
		backEnable = enable;
	}

	@Override
	public void onBackPressed() {
		if (backEnable) {
			super.onBackPressed();
		}
	}

	/**
	 * Must run right after super and before any setter, because the view fields stay null until
	 * they are found here.
	 */
	private void init() {
		setContentView(R.layout.dialog_notice_two_button);
		title = (TextView) this.findViewById(R.id.w_notice_title);
		divider = this.findViewById(R.id.w_notice_divider);
		message = (TextView) this.findViewById(R.id.w_notice_tip);
		confirm = (Button) this.findViewById(R.id.w_notice_button2);
		cancle = (Button) this.findViewById(R.id.w_notice_button1);
		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, and the listener receives the
				// message text as it reads at click time.
				AlertDialog.this.dismiss();
				if (listener != null) {
					listener.onClick(1, message.getText().toString());
				}
			}

		});
		cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.this.dismiss();
				if (listener != null) {
					listener.onClick(0, message.getText().toString());
				}
			}

		});
	}

	public void setMessageGravity(int gravity) {
		message.setGravity(gravity);
	}

	/**
	 * INVISIBLE is turned into GONE so a hidden title takes up no space; the divider always
	 * follows the title's visibility.
	 */
	public void setTitleVisibility(int visibility) {
		if (visibility == View.INVISIBLE) {
			visibility = View.GONE;
		}
		title.setVisibility(visibility);
		divider.setVisibility(visibility);
	}

	public void setTitleTextsize(int size) {
		// Sizes are given in sp, so they scale with the user's font-size setting.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setMessageTextsize(int size) {
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setMessage(int strId) {
		message.setText(strId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Overrides the Dialog window title so that the text goes into the layout's own title view
	 * instead.
	 */
	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	@Override
	public void setTitle(int strId) {
		title.setText(strId);
	}

	public void setPositiveButton(CharSequence text) {
		confirm.setText(text);
	}
	
	public void setButtonTextSize(int size) {
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		cancle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setPositiveButton(int strId) {
		confirm.setText(strId);
	}

	public void setNegativeButton(CharSequence text) {
		cancle.setText(text);
	}

	public void setNegativeButton(int strId) {
		cancle.setText(strId);
	}

	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

}
