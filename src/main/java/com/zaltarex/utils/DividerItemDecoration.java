/*
 * A RecyclerView decoration that reserves a gap after each item except the last and paints the
 * drawable into it. getItemOffsets and onDraw apply the same position test and the same thickness,
 * so the painted line always fills exactly the reserved gap. Thickness, padding and orientation
 * are read on every pass; changing the setters takes effect on the next layout and draw.
 */
package com.zaltarex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a RecyclerView laid out by a LinearLayoutManager, after
 * every item but the last. dividerWidth is the line's thickness in px (the drawable's own size
 * when 0); dividerPadding is the px left free at both ends of the line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;
	private final int orientation;
	private int dividerWidth;
	private int dividerPadding;

	public DividerItemDecoration(Context context, int drawableRes, int orientation) {
		this.divider = context.getResources().getDrawable(drawableRes);
		this.orientation = orientation;
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
	}

	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
	}

	/**
	 * A set dividerWidth wins; otherwise the drawable's own size along the list's direction is
	 * used.
	 */
	private int thickness() {
		if (dividerWidth > 0) {
			return dividerWidth;
		}
		// A drawable without an intrinsic size reports -1 here, which the callers clamp to 0 so no
		// negative gap is reserved.
		return orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// A view being removed reports a negative position and gets no gap.
		int position = parent.getChildAdapterPosition(view);
		int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
		// With 5 items, positions 0 to 3 get a gap below or to the right of them; position 4, the
		// last, gets 0.
		int size = (position >= 0 && position < count - 1) ? Math.max(thickness(), 0) : 0;
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int size = Math.max(thickness(), 0);
		int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			// Same rule as the gap reservation, so no line is drawn under the last item or under
			// views without a position.
			if (position < 0 || position >= count - 1) {
				continue;
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == LinearLayoutManager.VERTICAL) {
				// The line starts past the child's bottom margin, where the reserved gap begins.
				int top = child.getBottom() + lp.bottomMargin;
				divider.setBounds(parent.getPaddingLeft() + dividerPadding, top,
						parent.getWidth() - parent.getPaddingRight() - dividerPadding, top + size);
			} else {
				int left = child.getRight() + lp.rightMargin;
				divider.setBounds(left, parent.getPaddingTop() + dividerPadding,
						left + size, parent.getHeight() - parent.getPaddingBottom() - dividerPadding);
			}
			divider.draw(c);
		}
	}
}
