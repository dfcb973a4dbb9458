/*
 * Adds to ListView a header-fade alpha, scroll-direction changes and a near-end signal, computed
 * as in MyListView, plus an optional hook that takes over the decision to intercept touches. init
 * installs the view as the platform scroll listener, and the caller's listener is kept apart and
 * forwarded to after the view's own signals are computed. onScroll drives onNewScroll for the
 * alpha and compares the first visible index and its top offset with the stored values to detect
 * direction.
 */
package com.zaltarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyNoteDetailListView extends ListView implements AbsListView.OnScrollListener {
	public static final int SCROLL_UP = 1;

	public static final int SCROLL_DOWN = 2;

	public interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	public interface OnScrollOritentionChangedListener {
		public void onScrollOritentionChanged(int scrollOritention);
	}
	
	public interface OnAlphaChangedListener{
		void onAlphaChanged(int alpha);
	}
	
	/**
	 * 上层拦截触摸事件
	 * 
	 */
	public interface OnInterceptTouchEventListener{
		/**
		 * Returning true makes this list take the gesture from its children.
		 */
		boolean onInterceptTouchEvent(MotionEvent event);
	}

	private boolean mLastItemVisible;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private OnScrollListener mOnScrollListener;
	private OnScrollOritentionChangedListener mScrollOritentionChangedListener;
	private int mLastScrollOritention = 0;
	private int mLastFirstVisibleItem = -1;
	int mLastTopY = Integer.MIN_VALUE;
	View headerView;
	private OnAlphaChangedListener onAlphaChangedListener;
	/** 点击事件拦截监听 */
	private OnInterceptTouchEventListener mOnInterceptTouchEventListener;
	
	public MyNoteDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyNoteDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyNoteDetailListView(Context context) {
		super(context);
		init();
	}

	private final void init() {
		// Registers through super, since the overridden setter below only stores an outside
		// listener.
		super.setOnScrollListener(this);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With a listener set, its answer alone decides, and ListView's own interception logic is
		// not run.
		return mOnInterceptTouchEventListener != null ? mOnInterceptTouchEventListener
				.onInterceptTouchEvent(event) : super.onInterceptTouchEvent(event);
	}

	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
		// Only the latest header is remembered for the alpha calculation.
		this.headerView = v;
	}

	public void setOnScrollOritentionListener(OnScrollOritentionChangedListener l) {
		mScrollOritentionChangedListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Fires only when scrolling becomes idle, using the flag from the latest onScroll.
			if (mOnLastItemVisibleListener != null && mLastItemVisible) {
				mOnLastItemVisibleListener.onLastItemVisible();
			}
		}
		

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		View v = view.getChildAt(0);
		if( v == null ){
			onNewScroll(0);
		}else{
			// A first child other than the header means the header has scrolled off, so its full
			// height is reported and the alpha saturates.
			if( this.headerView != null && v != this.headerView ){
				//若headerView已经搜索不到，视作滚动到最大高度
				onNewScroll(this.headerView.getHeight());
			}else{
				//计算第一个View与顶部的距离
				onNewScroll(-v.getTop());
			}
		}
		
		if (mOnLastItemVisibleListener != null) {
			// Counts as near the end when the last or second-to-last item shows. For example, 10
			// items with first 6 and 3 visible gives 9 >= 9.
			mLastItemVisible = (totalItemCount > 0)
					&& ((firstVisibleItem + visibleItemCount >= totalItemCount - 1));
		}

		if (v != null) {
			int scrollOritention = 0;
			if (mLastFirstVisibleItem == -1) {
				mLastFirstVisibleItem = firstVisibleItem;
			} else if (mLastFirstVisibleItem > firstVisibleItem) {
				mLastFirstVisibleItem = firstVisibleItem;
				mLastTopY = Integer.MIN_VALUE;
				scrollOritention = SCROLL_UP;
			} else if (mLastFirstVisibleItem < firstVisibleItem) {
				mLastFirstVisibleItem = firstVisibleItem;
				mLastTopY = Integer.MIN_VALUE;
				scrollOritention = SCROLL_DOWN;
			} else { //firstVisibleItem不变时判断另外一个值
				
				if (mLastTopY == Integer.MIN_VALUE) {
					mLastTopY = v.getTop();
				} else if (mLastTopY > v.getTop()) {
					mLastTopY = v.getTop();
					scrollOritention = SCROLL_DOWN;
				} else if (mLastTopY < v.getTop()) {
					mLastTopY = v.getTop();
					scrollOritention = SCROLL_UP;
				}
				
			}

			// Only transitions are reported, so repeated callbacks in the same direction stay
			// silent.
			if (mLastScrollOritention != scrollOritention) {
				mLastScrollOritention = scrollOritention;
				if( mScrollOritentionChangedListener != null ){
					mScrollOritentionChangedListener
						.onScrollOritentionChanged(mLastScrollOritention);
				}
			}
		}
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

	}
	
	/**
	 * 转换dp值为px 
	 * @param dp
	 * @return px
	 */
	private int dp2px( int dp ){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	
	int mLastHeaderHeight;
	/**
	 * 滚动操作时调用
	 * @param scrollPosition 滚动距离
	 */
	private void onNewScroll( int scrollPosition ){
		
		// 计算header高度，没有则默认200dp
		int currentHeaderHeight = this.dp2px(200);
		// Uses the header's height when one exists, otherwise 200 dp.
		if( this.headerView != null ) currentHeaderHeight = this.headerView.getHeight();
		
		// 如果超过设定上限，则变更为上限值
		if( currentHeaderHeight > maxAlphaChangeHeight ) currentHeaderHeight = maxAlphaChangeHeight;
		
		// 高度变化时需要重置
		if( currentHeaderHeight != mLastHeaderHeight ) mLastHeaderHeight = currentHeaderHeight;
		
		// 减去内容状态栏高度
		currentHeaderHeight = currentHeaderHeight - this.dp2px(48);
		
		// 做修正算法 255 * 比率
		float ratio = (float) Math.min(Math.max(scrollPosition, 0), currentHeaderHeight) / currentHeaderHeight;
		// The scroll is clamped to [0, capped height - 48 dp] before scaling to 0..255. For
		// example, a 300 px header at density 2 gives a 204 px range, so a 51 px scroll yields
		// ratio 0.25 and alpha 63.
		int newAlpha = (int)(ratio * 255);
		
		if( this.onAlphaChangedListener != null ){
			this.onAlphaChangedListener.onAlphaChanged(newAlpha);
		}
		
	}
	
	/**
	 * 监听透明矩阵变化
	 * @param onAlphaChangedListener
	 */
	final public void setOnAlphaChangedListener(
			OnAlphaChangedListener onAlphaChangedListener) {
		
		this.onAlphaChangedListener = onAlphaChangedListener;
		
	}
	
	/** 最大改变透明高度 */
	int maxAlphaChangeHeight = Integer.MAX_VALUE;
	/**
	 * 设置最大改变透明高度
	 * @param dp
	 */
	public void setMaxAlphaChangeHeight( int dp ){
		// Converted to pixels at call time; the default Integer.MAX_VALUE leaves the header height
		// uncapped.
		this.maxAlphaChangeHeight = this.dp2px(dp);
	}
	
	final public void setOnLastItemVisibleListener(
			OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	final public void setOnScrollListener(OnScrollListener listener) {
		// The caller's listener is only stored and called after this view's own scroll processing.
		mOnScrollListener = listener;
	}
	
	/**
	 * OnInterceptTouchEventListener
	 * 
	 * @param listener
	 */
	public final void setOnInterceptTouchEventListener(
			OnInterceptTouchEventListener listener) {
		// Pass null to return to ListView's normal interception.
		this.mOnInterceptTouchEventListener = listener;
	}

}
