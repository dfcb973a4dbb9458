/*
 * An AdapterView that lays out the adapter's views from left to right and scrolls them
 * horizontally. A GestureDetector turns drags into changes of mScrollX and flings into a Scroller
 * run; each change requests a layout, and onLayout rebuilds the visible row from scratch through
 * fill. During a fling onLayout keeps posting another layout until the Scroller finishes, which
 * drives the animation. Detached views are pooled in mRecycled and passed back to the adapter as
 * convertView.
 */
package com.zaltarex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list laid out left to right that scrolls and flings sideways. Each item is as wide as its
 * layout params ask (its measured width for WRAP_CONTENT) and as high as the list. Only items
 * that show are attached; the others' views are handed back to the adapter as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** px of content scrolled off the left edge. */
	private int mScrollX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * A pool of detached views; fill fills it with every child and removes views again as
	 * convertView.
	 */
	private final ArrayList<View> mRecycled = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A content change keeps the scroll position; fill clamps it if the row got shorter.
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set starts again at the left edge.
			mScrollX = 0;
			requestLayout();
		}
	};

	/**
	 * Posted once per layout while a fling runs, so the next frame lays out again at the
	 * Scroller's new position.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching stops a running fling, and returning true lets the detector receive the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which scrolls the content
				// further to the right.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling scrolls toward larger mScrollX;
				// the upper limit is huge, and fill stops the fling at the real end.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE / 2, 0, 0);
				requestLayout();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left with no fling, no children and an empty pool, so views
		// from the old adapter are never passed to the new one as convertView.
		mScrollX = 0;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Items here are not selectable.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Items here are not selectable.
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first; the base class only sees what it did not
		// consume.
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// computeScrollOffset advances the fling to the current time and reports whether it is
		// still running.
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		fill(true);
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	private void fill(boolean clampAtEnd) {
		// Every child goes back to the pool, so each layout rebuilds the whole visible row from
		// item 0.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		// Scrolling past the left edge is cut to 0 and ends any fling.
		if (mScrollX < 0) {
			mScrollX = 0;
			mScroller.forceFinished(true);
		}
		int width = getWidth();
		int top = getPaddingTop();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int count = mAdapter.getCount();
		int x = 0;
		int i = 0;
		// Items are measured from the left until one starts at or past the right edge; x is the
		// running left edge of item i in content coordinates.
		for (; i < count && x < mScrollX + width; i++) {
			View child = mAdapter.getView(i, mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1), this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			// A fixed width is exact; MATCH_PARENT and WRAP_CONTENT are measured unconstrained, so
			// the item takes its own measured width.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int w = child.getMeasuredWidth();
			// An item wholly left of the view is still measured to advance x but goes straight
			// back to the pool: with mScrollX 150, an item spanning 0 to 100 is skipped and one
			// spanning 100 to 200 is placed at -50.
			if (x + w > mScrollX) {
				addViewInLayout(child, -1, lp, true);
				child.layout(x - mScrollX, top, x - mScrollX + w, top + height);
			} else {
				mRecycled.add(child);
			}
			x += w;
		}
		// Scrolled past the last item: stop with the last item at the right edge.
		if (clampAtEnd && i == count && mScrollX > 0 && x - mScrollX < width) {
			mScrollX = Math.max(0, x - width);
			mScroller.forceFinished(true);
			// The second pass runs with clamping off, so it cannot recurse again.
			fill(false);
			return;
		}
		invalidate();
	}
}
