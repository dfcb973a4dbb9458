/*
 * Extends ScrollView to turn each vertical scroll change into an alpha from 0 to 255 and a
 * scroll-direction signal, both delivered to optional listeners. onScrollChanged passes the new
 * offset to onNewScroll and compares the old and new offsets for direction.
 */
package com.zaltarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	public static final int SCROLL_UP = 1;
	public static final int SCROLL_DOWN = 2;
	public interface OnScrollOritentionChangedListener {
		public void onScrollOritentionChanged(int scrollOritention);
	}
	public interface OnAlphaChangedListener{
		void onAlphaChanged(int alpha);
	}
	
	private OnScrollOritentionChangedListener mScrollOritentionChangedListener;
	private int mLastScrollOritention = 0;
	private OnAlphaChangedListener onAlphaChangedListener;
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyScrollView(Context context) {
		super(context);
		init();
	}

	private final void init() {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// t is the new vertical offset and oldt the previous one; the super call runs before the
		// derived signals are computed.
		super.onScrollChanged(l, t, oldl, oldt);
		// 通知透明矩阵变更
		onNewScroll(t);
		// 记录上下滑动
		int mScrollOritention = 0;
		// A shrinking offset (moving toward the top) is reported as SCROLL_DOWN and a growing one
		// as SCROLL_UP; equal offsets give 0, and only changes reach the listener.
		if( oldt > t ){
			mScrollOritention = SCROLL_DOWN;
		}else if( oldt < t ){
			mScrollOritention = SCROLL_UP;
		}
		if (mLastScrollOritention != mScrollOritention) {
			mLastScrollOritention = mScrollOritention;
			if( mScrollOritentionChangedListener != null ){
				mScrollOritentionChangedListener.onScrollOritentionChanged(mScrollOritention);
			}
		}
		
	}
	
	/**
	 * 监听上下滑动
	 * @param l
	 */
	public void setOnScrollOritentionListener(OnScrollOritentionChangedListener l) {
		mScrollOritentionChangedListener = l;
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
		
		// 默认高度200dp
		int currentHeaderHeight = this.dp2px(200);
		
		// 如果超过设定上限，则变更为上限值
		if( currentHeaderHeight > maxAlphaChangeHeight ) currentHeaderHeight = maxAlphaChangeHeight;
		
		// 高度变化时需要重置
		if( currentHeaderHeight != mLastHeaderHeight ) mLastHeaderHeight = currentHeaderHeight;
		
		// 减去内容状态栏高度
		currentHeaderHeight = currentHeaderHeight - this.dp2px(48);
		
		// 做修正算法 255 * 比率
		float ratio = (float) Math.min(Math.max(scrollPosition, 0), currentHeaderHeight) / currentHeaderHeight;
		// There is no header here, so the range is 200 dp, capped by the maximum, minus 48 dp. At
		// density 3 that is 600 - 144 = 456 px, and t = 228 gives ratio 0.5 and alpha 127.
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
		// The cap only matters when it is below 200 dp in pixels, because the starting height is
		// never larger than that.
		this.maxAlphaChangeHeight = this.dp2px(dp);
	}
	

}
