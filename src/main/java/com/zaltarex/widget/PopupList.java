/*
 * Builds a new PopupWindow of tappable text rows from a string list each time it is shown, then
 * places the window next to an anchor view. The setters only store layout values and the
 * highlighted text, and createWindow reads them all, so a change takes effect at the next show.
 * show measures the built rows before placing them, because placing the list above or centred
 * needs its size. Each row carries a MenuItem with its text and index, which goes to the click
 * listener after the window closes.
 */
package com.zaltarex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A drop-down list of strings under (or above) an anchor view. Tapping an entry closes the list
 * and reports the entry; the entry equal to setPosition's text is shown highlighted.
 */
public class PopupList {

	protected final Context context;
	/**
	 * Held by reference, not copied, so entries added to this list later (as PopupMenu.add does)
	 * appear at the next createWindow.
	 */
	protected ArrayList<String> list;
	/**
	 * The window last built by createWindow; a row's click closes whichever window this field
	 * holds when the click happens.
	 */
	private PopupWindow window;
	/**
	 * In px; the default WRAP_CONTENT is negative, and show reads a negative width as "use the
	 * measured width".
	 */
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int itemHeight;
	private int dividerHeight = 1;
	private int textGravity = Gravity.CENTER;
	private int textSize = 14;
	private String checked;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnDismissListener onDismissListener;

	public PopupList(Context context) {
		this(context, new ArrayList<String>());
	}

	public PopupList(Context context, ArrayList<String> list) {
		this.context = context;
		// A null list becomes empty, so createWindow always has a list to loop over; an empty list
		// gives a window with no rows.
		this.list = list != null ? list : new ArrayList<String>();
		this.itemHeight = dp(42);
	}

	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public void setList(ArrayList<String> list) {
		this.list = list != null ? list : new ArrayList<String>();
	}

	/** Width in dp. */
	public void setWidth(int width) {
		setWidth(true, width);
	}

	/** Width in dp when isDp, else in px (e.g. an anchor's getWidth()). */
	public void setWidth(boolean isDp, int width) {
		this.width = isDp ? dp(width) : width;
	}

	/** Entry height in dp, and the line between entries in px. */
	public void setItemHeight(int height, int divider) {
		this.itemHeight = dp(height);
		this.dividerHeight = divider;
	}

	public void setTextGravity(int gravity) {
		this.textGravity = gravity;
	}

	/** Text size in sp. */
	public void setTextSize(int size) {
		this.textSize = size;
	}

	/** Highlights the entry with this text; null or an unknown text highlights none. */
	public void setPosition(String checked) {
		this.checked = checked;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	protected PopupWindow createWindow() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xf0333740);
		bg.setCornerRadius(dp(4));
		content.setBackgroundDrawable(bg);
		for (int i = 0; i < list.size(); i++) {
			// Divider rows go only between entries, never before the first; a divider height of 0
			// or less leaves them out.
			if (i > 0 && dividerHeight > 0) {
				View line = new View(context);
				line.setBackgroundColor(0x40ffffff);
				content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
			}
			final MenuItem item = new MenuItem(list.get(i), i);
			TextView tv = new TextView(context);
			tv.setText(item.getTitle());
			tv.setGravity(textGravity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// Only a non-null title equal to checked is highlighted, so every entry with that same
			// text is highlighted.
			tv.setTextColor(item.getTitle() != null && item.getTitle().equals(checked) ? 0xffffc21a : 0xffffffff);
			tv.setPadding(dp(12), 0, dp(12), 0);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The window closes first, so the dismiss listener below runs before the item
					// listener.
					window.dismiss();
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.onOptionsItemSelected(item);
					}
				}
			});
			content.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		window = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for touches outside the list to close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});
		return window;
	}

	/**
	 * Shows the list below the anchor, or above it when gravity holds Gravity.TOP; centred on the
	 * anchor when gravity holds Gravity.CENTER_HORIZONTAL, else left-aligned with it.
	 */
	public void show(View anchor, int gravity) {
		PopupWindow w = createWindow();
		View content = w.getContentView();
		// Measuring with no limits gives the rows' natural size; for example, 3 rows of 84 px with
		// 1 px dividers measure 254 px high.
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// A set width is used as it is; WRAP_CONTENT falls back to the measured width.
		int popupWidth = width >= 0 ? width : content.getMeasuredWidth();
		int xoff = 0;
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			// An anchor 300 px wide and a popup 200 px wide give xoff 50; a popup wider than its
			// anchor gives a negative offset.
			xoff = (anchor.getWidth() - popupWidth) / 2;
		}
		int yoff = 0;
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
			// The drop-down starts at the anchor's bottom edge, so moving up by the anchor's
			// height plus the list's height puts the list's bottom at the anchor's top: 100 + 254
			// gives -354.
			yoff = -(anchor.getHeight() + content.getMeasuredHeight());
		}
		w.showAsDropDown(anchor, xoff, yoff);
	}

	public interface OnMenuItemClickListener {
		void onOptionsItemSelected(MenuItem item);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public static class MenuItem {
		private final String title;
		private final int position;

		public MenuItem(String title, int position) {
			this.title = title;
			this.position = position;
		}

		public String getTitle() {
			return title;
		}

		/** Index of the entry in the list, from 0. */
		public int getPosition() {
			return position;
		}
	}
}
