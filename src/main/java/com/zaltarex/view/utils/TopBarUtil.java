/*
 * Styles top-bar icons. The first two overloads read the tint from the theme attribute
 * topBarIconColor, falling back to R.color.top_bar_textcolor. They then give each icon 15dp
 * padding on all sides and tint it through ViewUtils.setImageResource. They return the color so
 * callers can pass it to the third overload, which skips the theme lookup.
 */
package com.zaltarex.view.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zaltarex.sport.R;

public class TopBarUtil {

	public static int setTopbarIcon(Context context, ImageView left, int leftDrawableId, ImageView right, int rightDrawableId) {
		// Reads the attribute from the context's current theme; if the theme does not define it,
		// getColor returns the fallback color instead.
		TypedArray typedArray = context.obtainStyledAttributes(new int[] { R.attr.topBarIconColor });
		int color = typedArray.getColor(0, context.getResources().getColor(R.color.top_bar_textcolor));
		typedArray.recycle();
		
		// 15dp becomes pixels by multiplying by the screen density and truncating, e.g. density
		// 1.5 gives 22.5, which is cast to 22.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		
		left.setPadding(padding, padding, padding, padding);
		right.setPadding(padding, padding, padding, padding);
		
		ViewUtils.setImageResource(left, leftDrawableId, color);
		ViewUtils.setImageResource(right, rightDrawableId, color);
		
		return color;
	}
	
	public static int setTopbarIcon(Context context, ImageView image, int drawableId) {
		TypedArray typedArray = context.obtainStyledAttributes(new int[] { R.attr.topBarIconColor });
		int color = typedArray.getColor(0, context.getResources().getColor(R.color.top_bar_textcolor));
		typedArray.recycle();
		
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		
		image.setPadding(padding, padding, padding, padding);
		
		ViewUtils.setImageResource(image, drawableId, color);
		
		return color;
	}
	
	public static void setTopbarIcon(ImageView image, int drawableId, int color) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, image.getContext().getResources().getDisplayMetrics());
		
		image.setPadding(padding, padding, padding, padding);
		
		ViewUtils.setImageResource(image, drawableId, color);
	}
}
