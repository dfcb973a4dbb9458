/*
 * A ViewPager whose touch handling catches IllegalArgumentException from the superclass, logs it
 * and reports the event as unhandled.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageScaleSafeViewPager extends ViewPager {

	public ImageScaleSafeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageScaleSafeViewPager(Context context){
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stays false when the superclass throws, so the event counts as not consumed.
		boolean flag = false;
		try {
			flag = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		try {
			flag = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return flag;
	}

}
