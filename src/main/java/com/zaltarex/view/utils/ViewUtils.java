/*
 * Sets tinted, sized drawables on views: a compound drawable on one side of a TextView, or a
 * tinted image on an ImageView, plus dp and sp to pixel conversion. The five-argument
 * setDrawableLeft, Right, Top and Bottom methods do the work, and the shorter overloads forward to
 * them with a square size or no tint. Integer.MIN_VALUE as the color means the drawable is left
 * untinted.
 */
package com.zaltarex.view.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

	/**
	 * Does nothing for a null view or drawable id 0. Width and height are in dp and are converted
	 * with the screen density, e.g. 24dp on a density-2 screen gives 48px.
	 */
	public static void setDrawableLeft(TextView textview, int drawableId, int dpwidth, int dpheihgt, int drawableColor) {
		if(textview != null && drawableId != 0) {
			Resources resources = textview.getContext().getResources();
			Drawable drawable = resources.getDrawable(drawableId);
			
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpwidth, resources.getDisplayMetrics());
			int heihgt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpheihgt, resources.getDisplayMetrics());
			// setCompoundDrawables uses each drawable's own bounds, so they must be set here; a
			// drawable with unset bounds would draw at zero size.
			drawable.setBounds(0, 0, width, heihgt);
			
			// Integer.MIN_VALUE is the no-tint marker, so that exact color value cannot be applied
			// as a tint. SRC_ATOP paints the color only over the drawable's existing pixels,
			// keeping its shape and transparency.
			if(drawableColor != Integer.MIN_VALUE)
				drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, Mode.SRC_ATOP));
			
			// The other three slots are passed as null, so any drawable already set on another
			// side is removed.
			textview.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	/**
	 * Uses the same dp value for width and height, with no tint.
	 */
	public static void setDrawableLeft(TextView textview, int drawableId, int dpsize) {
		setDrawableLeft(textview, drawableId, dpsize, dpsize, Integer.MIN_VALUE);
	}
	
	public static void setDrawableLeft(TextView textview, int drawableId, int dpsize, int drawableColor) {
		setDrawableLeft(textview, drawableId, dpsize, dpsize, drawableColor);
	}
	
	public static void setDrawableRight(TextView textview, int drawableId, int dpwidth, int dpheihgt, int drawableColor) {
		if(textview != null && drawableId != 0) {
			Resources resources = textview.getContext().getResources();
			Drawable drawable = resources.getDrawable(drawableId);
			
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpwidth, resources.getDisplayMetrics());
			int heihgt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpheihgt, resources.getDisplayMetrics());
			drawable.setBounds(0, 0, width, heihgt);
			
			if(drawableColor != Integer.MIN_VALUE)
				drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, Mode.SRC_ATOP));
			
			textview.setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	public static void setDrawableRight(TextView textview, int drawableId, int dpsize) {
		setDrawableRight(textview, drawableId, dpsize, dpsize, Integer.MIN_VALUE);
	}
	
	public static void setDrawableRight(TextView textview, int drawableId, int dpsize, int drawableColor) {
		setDrawableRight(textview, drawableId, dpsize, dpsize, drawableColor);
	}
	
	/**
	 * This overload works on a caller-supplied drawable and changes its bounds and color filter in
	 * place, so that same object is altered for anyone else holding it.
	 */
	public static void setDrawableTop(TextView textview, Drawable drawable, int drawableWidth, int drawableHeight, int drawableColor) {
		if(textview != null && drawable != null) {
			Resources r = textview.getContext().getResources();
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawableWidth, r.getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawableHeight, r.getDisplayMetrics());
			drawable.setBounds(0, 0, width, height);
			
			if(drawableColor != Integer.MIN_VALUE)
				drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, Mode.SRC_ATOP));
			
			textview.setCompoundDrawables(null, drawable, null, null);
		}
	}
	
	public static void setDrawableTop(TextView textview, int drawableId, int drawableWidth, int drawableHeight, int drawableColor) {
		if(textview != null && drawableId != 0) {
			Resources r = textview.getContext().getResources();
			Drawable drawble = r.getDrawable(drawableId);
			setDrawableTop(textview, drawble, drawableWidth, drawableHeight, drawableColor);
		}
	}
	
	public static void setDrawableTop(TextView textview, int drawableId, int drawableWidth, int drawableHeight) {
		setDrawableTop(textview, drawableId, drawableWidth, drawableHeight, Integer.MIN_VALUE);
	}
	
	public static void setDrawableTop(TextView textview, int drawableId, int drawableSize) {
		setDrawableTop(textview, drawableId, drawableSize, drawableSize);
	}
	
	public static void setDrawableBottom(TextView textview, int drawableId, int dpwidth, int dpheihgt, int drawableColor) {
		if(textview != null && drawableId != 0) {
			Resources resources = textview.getContext().getResources();
			Drawable drawable = resources.getDrawable(drawableId);
			
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpwidth, resources.getDisplayMetrics());
			int heihgt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpheihgt, resources.getDisplayMetrics());
			drawable.setBounds(0, 0, width, heihgt);
			
			if(drawableColor != Integer.MIN_VALUE)
				drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, Mode.SRC_ATOP));
			
			textview.setCompoundDrawables(null, null, null, drawable);
		}
	}
	
	public static void setDrawableBottom(TextView textview, int drawableId, int dpsize) {
		setDrawableBottom(textview, drawableId, dpsize, dpsize, Integer.MIN_VALUE);
	}
	
	public static void setDrawableBottom(TextView textview, int drawableId, int dpsize, int drawableColor) {
		setDrawableBottom(textview, drawableId, dpsize, dpsize, drawableColor);
	}
	
	/**
	 * Unlike the setDrawable methods, this always applies the tint, with no MIN_VALUE check, and
	 * sets no bounds.
	 */
	public static void setImageResource(ImageView imageview, int drawableId, int color) {
		if(imageview != null && drawableId != 0) {
			Resources r = imageview.getContext().getResources();
			Drawable drawable = r.getDrawable(drawableId);
			
			drawable.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_ATOP));
			
			imageview.setImageDrawable(drawable);
		}
	}
	
	/**
	 * dpWithHeight is used for both sides, giving a square, e.g. 20dp at density 3 makes 60x60px.
	 */
	public static void setImageResource(ImageView imageview, int drawableId, int dpWithHeight, int color) {
		if(imageview != null && drawableId != 0) {
			Resources r = imageview.getContext().getResources();
			Drawable drawable = r.getDrawable(drawableId);
			
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWithHeight, r.getDisplayMetrics());
			drawable.setBounds(0, 0, height, height);
			
			drawable.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_ATOP));
			
			imageview.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Returns the unrounded float, e.g. 10dp at density 2.75 is 27.5; callers cast or round as
	 * needed.
	 */
	public static float dp2px(Context context, float dpVal) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Uses the scaled density, so the user's font-size setting changes the result as well as the
	 * screen density.
	 */
	public static float sp2px(Context context, float spVal) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
	}
}
