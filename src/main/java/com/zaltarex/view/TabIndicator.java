/*
 * A LinearLayout that builds one equal-width cell per title, each a TextView with a hidden badge
 * dot on top. select recolours the cells; it runs when a cell is tapped, when the bound ViewPager
 * changes page and when tabs are rebuilt. setTabText must come before setTabTextSize and
 * setTextPadding, since those only touch existing tabs and a rebuild resets them.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tab titles in a rounded outline, tied to a ViewPager: the tab of the current page is
 * filled, a tap on a tab turns the pager to it. Each tab can show a badge dot.
 */
public class TabIndicator extends LinearLayout {

	/**
	 * One colour serves as the outline, the unselected title text and the selected cell's fill.
	 */
	private static final int LINE_COLOR = Color.WHITE;
	private static final int SELECTED_TEXT_COLOR = 0xff414753;

	private final ArrayList<TextView> tabs = new ArrayList<TextView>();
	private final ArrayList<View> badges = new ArrayList<View>();
	private ViewPager viewPager;
	/**
	 * Kept so a rebuilt set of tabs highlights the same position again.
	 */
	private int current;

	public TabIndicator(Context context) {
		this(context, null);
	}

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		GradientDrawable outline = new GradientDrawable();
		outline.setCornerRadius(dp(4));
		// The stroke is at least 1 px even on low-density screens.
		outline.setStroke((int) Math.max(1, dp(1)), LINE_COLOR);
		setBackgroundDrawable(outline);
	}

	private float dp(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** One tab per string resource, in order. */
	public void setTabText(int... resIds) {
		// Rebuilding discards the old cells, badges and any custom text size or padding.
		removeAllViews();
		tabs.clear();
		badges.clear();
		for (int i = 0; i < resIds.length; i++) {
			// A final copy of the index for the click listener.
			final int position = i;
			FrameLayout cell = new FrameLayout(getContext());
			TextView tab = new TextView(getContext());
			tab.setText(resIds[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding((int) dp(12), (int) dp(4), (int) dp(12), (int) dp(4));
			cell.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			View badge = new View(getContext());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			badge.setBackgroundDrawable(dot);
			badge.setVisibility(View.GONE);
			int size = (int) dp(7);
			cell.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row equally among the cells.
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
			badges.add(badge);
		}
		select(current);
	}

	/** Title size in sp. */
	public void setTabTextSize(int size) {
		// Applies only to tabs that already exist; tabs built later get the default size.
		for (TextView tab : tabs) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/** Padding around each title, in dp. */
	public void setTextPadding(int left, int top, int right, int bottom) {
		for (TextView tab : tabs) {
			tab.setPadding((int) dp(left), (int) dp(top), (int) dp(right), (int) dp(bottom));
		}
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		// Each call adds another listener to the pager, so binding the same pager twice selects
		// twice per page change.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Brings the highlight in line with the pager's page at bind time.
		select(pager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		// Without a pager only the highlight moves.
		select(item);
	}

	/** Shows the badge dot of tab type (its index). */
	public void showBadge(int type) {
		// An index outside the tabs is ignored.
		if (type >= 0 && type < badges.size()) {
			badges.get(type).setVisibility(View.VISIBLE);
		}
	}

	public void hideBarge(int type) {
		if (type >= 0 && type < badges.size()) {
			badges.get(type).setVisibility(View.GONE);
		}
	}

	/**
	 * A position outside the tabs leaves every cell unselected.
	 */
	private void select(int position) {
		current = position;
		for (int i = 0; i < tabs.size(); i++) {
			boolean selected = i == position;
			// The cell is the FrameLayout holding the title; its background is the selection fill.
			View cell = (View) tabs.get(i).getParent();
			cell.setBackgroundColor(selected ? LINE_COLOR : Color.TRANSPARENT);
			tabs.get(i).setTextColor(selected ? SELECTED_TEXT_COLOR : LINE_COLOR);
		}
	}
}
