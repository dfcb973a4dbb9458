/*
 * Draws a horizontal bar item by hand in onDraw: an optional icon at the left, a caption above the
 * bar, an optional text at the right, and a bar split into an aerobic and an anaerobic rounded
 * segment. The setters only store values, mostly converting dp or sp to pixels, and call
 * invalidate so the next onDraw reads them. onDraw derives every position from the view's current
 * width, height and padding, and between draws it keeps only the two RectF objects it reuses. The
 * two share values are coupled: setting one sets the other to one minus it.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SportDataItem extends View{

    /**
     * Drawn at mLeftDrawableWidth by mLeftDrawableHeight pixels; both default to 0, so an icon set
     * without also setting its size has empty bounds and shows nothing.
     */
    private Drawable mLeftDrawable;                 // 左边的图标
    private TextPaint mTextPaint;                   // 画字的画笔
    private Paint mRectPaint;                       // 画矩阵的画笔
    private RectF mAerobicRect;                     // 有氧心率区域
    private RectF mAnaerobicRect;                   // 无氧心率区域
    
    
    private int mLeftDrawableWidth = 0;             // 左边图标宽度
    private int mLeftDrawableHeight = 0;            // 左边图标的高度
    private int mLeftDrawablePadingRight = 0;       // 左边图标右边填充宽度
    private int mTextPadingBottom = 0;              // 字的底部填充
    /**
     * Kept together with mAnaerobicPrecent; onDraw divides each by their sum, so only their ratio
     * sets the split.
     */
    private float mAerobicPrecent = 0.4f;           // 有氧区域所占的比例
    private float mAnaerobicPrecent = 0.6f;         // 无氧区域所占的比例
    private int mAerobicRectPadingRight = 0;        // 有氧和无氧区域之间的间距
    private int mRectHeight;                        // 矩形的高度
    private float mTextSize;                        // 文字的大小
    private float mRightTextSize;                   // 右边文字的大小
	private Typeface mTextTypeface;                 // 左边字体
	private Typeface mRightTextTypeface;            // 右边字体
    /**
     * Clamped to 0..1 by setWidthPercent; at 0 the bar fills half the free width, at 1 all of it.
     */
    private float widthPercent = 1;                 // 整个宽度所占的比例
    
    
    private int mAnaerobicColor = 0xffffd200;       // 无氧区域的颜色
    private int mAerobicColor = 0xffc6ff00;         // 有氧区域的颜色
    
    private String text = null;                     // 左边的文字
    private String rightText = null;                // 右边的文字
	
	public SportDataItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}
	public SportDataItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public SportDataItem(Context context) {
		super(context);
		init(null);
	}
	
	/**
	 * Sets default pixel sizes from dp (bar height 13, icon gap 4, text bottom padding 8, segment
	 * gap 4) and from sp (both text sizes 13) using the current display metrics; the int cast
	 * drops the fraction, so 13dp at density 2.625 gives 34 rather than 34.125.
	 */
	private void init(AttributeSet attrs) {
		// 区域的画笔
		mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRectPaint.setColor(0xffc6ff00);
		
		// 文字的画笔
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(0xffffffff);
		
		mRectHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        mTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        mRightTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        mLeftDrawablePadingRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mTextPadingBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mAerobicRectPadingRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Falls back to the start padding when the left padding is 0; the right side does the same
		// with the end padding.
		int paddingLeft = getPaddingLeft();
		if (paddingLeft == 0) {
		    paddingLeft = getPaddingStart();
		}
		
		
		int paddingRight = getPaddingRight();
		if (paddingRight == 0) {
		    paddingRight = getPaddingEnd();
		}
		
		
		// 画左边的小图标
		if (mLeftDrawable != null) {
		    // Bounds stay at the origin and the canvas is translated instead, so the icon sits at
		    // the left padding, centred vertically; save and restore keep the translation from
		    // moving later drawing.
		    mLeftDrawable.setBounds(0, 0, mLeftDrawableWidth, mLeftDrawableHeight);
		    canvas.save();
		    canvas.translate(paddingLeft, (getHeight() - mLeftDrawableHeight) / 2);
		    mLeftDrawable.draw(canvas);
		    canvas.restore();
		}
		
		// 画左边的字
		if (text != null) {
		    // The caption baseline sits above the vertical centre by a tenth of the text height
		    // plus half the bottom padding, so the text ends just above the bar, whose top is the
		    // centre plus that same half padding.
		    mTextPaint.setTextSize(mTextSize);
    		float textHeight = mTextPaint.descent() - mTextPaint.ascent();
    		mTextPaint.setTypeface(mTextTypeface);
    		canvas.drawText(
                    text, 
                    mLeftDrawableWidth + paddingLeft + mLeftDrawablePadingRight, 
                    getHeight() / 2 - textHeight / 10f - mTextPadingBottom / 2, 
                    mTextPaint
            );
		}
		
		// 画右边的字
		float rightTextWidth = 0;
		if (rightText != null && !TextUtils.isEmpty(rightText)) {
            mTextPaint.setTextSize(mRightTextSize);
        	float textHeight = mTextPaint.descent() - mTextPaint.ascent();
        	mTextPaint.setTypeface(mRightTextTypeface);
        	// The measured width right-aligns the text against the right padding and is also
        	// subtracted from the bar's free width, so a longer right text makes the bar shorter;
        	// with no right text it stays 0. The baseline is one full text height below the
        	// centre.
        	rightTextWidth = mTextPaint.measureText(rightText);
        	canvas.drawText(
        	        rightText, 
        	        getWidth() - rightTextWidth - paddingRight,
        	        getHeight() / 2 + textHeight,
        	        mTextPaint
            );
		}
		
		
		
		
		
		// 画有氧区域
		float fullRectWidth = (
    		  	  getWidth()
    		  	- (mLeftDrawableWidth + paddingLeft + mLeftDrawablePadingRight * 2 + mAerobicRectPadingRight)
    		  	- ((paddingRight + rightTextWidth))
    	) / 2f 
		* (1f + widthPercent);
		
		// The free width is the view width minus the left part (icon, left padding, twice the icon
		// gap, segment gap) and the right part (right padding, right text), halved, then scaled by
		// 1 + widthPercent. For width 400, no icon or padding, gaps of 4 and a right text 60 wide:
		// (400 - 12 - 60) / 2 = 164, times 2 at widthPercent 1 gives 328; with shares 0.4 and 0.6
		// the aerobic part is 131.2 and the anaerobic part 196.8.
		float aerobicPrecent = mAerobicPrecent / (mAerobicPrecent + mAnaerobicPrecent);
		float aerobicRectWidth = fullRectWidth * aerobicPrecent;
		float anaerobicRectWidth = fullRectWidth - aerobicRectWidth;
		
		// Created once and reused on later draws so onDraw does not allocate each frame.
		if (mAerobicRect == null) {
			mAerobicRect = new RectF();
		}
        mAerobicRect.left = mLeftDrawableWidth + paddingLeft + mLeftDrawablePadingRight;
        // getHeight() / 2 and mTextPadingBottom / 2 are integer divisions, so an odd height or
        // padding rounds down.
        mAerobicRect.top = getHeight() / 2 + mTextPadingBottom / 2;
        mAerobicRect.right = mAerobicRect.left + aerobicRectWidth;
        mAerobicRect.bottom = getHeight() / 2 + mTextPadingBottom / 2 + mRectHeight;
        mRectPaint.setColor(mAerobicColor);
		// A corner radius of half the bar height turns each end into a semicircle.
		canvas.drawRoundRect(mAerobicRect, mRectHeight / 2, mRectHeight / 2, mRectPaint);
		
		
		
		
		
		
		
		// 无氧区域
		if (anaerobicRectWidth != 0) {
			if (mAnaerobicRect == null) {
				mAnaerobicRect = new RectF();
			}
			mAnaerobicRect.left = mAerobicRect.right + mAerobicRectPadingRight;
			mAnaerobicRect.top = getHeight() / 2 + mTextPadingBottom / 2;
			mAnaerobicRect.right = mAerobicRect.right + mAerobicRectPadingRight + anaerobicRectWidth;
			mAnaerobicRect.bottom = getHeight() / 2 + mTextPadingBottom / 2 + mRectHeight;
			mRectPaint.setColor(mAnaerobicColor);
			canvas.drawRoundRect(mAnaerobicRect, mRectHeight / 2, mRectHeight / 2, mRectPaint);
		}
	}
	
	/**
	 * @description 设置左边图标
	 * @param drawable
	 */
	public void setLeftDrawable(Drawable drawable) {
		mLeftDrawable = drawable;
		invalidate();
	}
	/**
	 * @description 设置左边的图标
	 * @param resId
	 */
	public void setLeftDrawable(int resId) {
		mLeftDrawable = getResources().getDrawable(resId);
		invalidate();
	}
	
	/**
	 * @description 设置左边图标的宽度
	 * @param width
	 * 
	 */
	public void setLeftDrawableWidth(int width) {
		// Takes dp and stores pixels; the caption and the bar both start after this width.
		mLeftDrawableWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
		invalidate();
	}
	/**
	 * @description 设置左边图标的高度
	 * @param height
	 * 
	 */
	public void setLeftDrawableHeight(int height) {
		mLeftDrawableHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		invalidate();
	}
	/**
	 * @description 设置左边图标的右边填充
	 * @param leftDrawablePadingRight
	 * 
	 */
	public void setLeftDrawablePadingRight(int leftDrawablePadingRight) {
		mLeftDrawablePadingRight = (int)TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 
		        leftDrawablePadingRight, 
		        getResources().getDisplayMetrics()
        );
		invalidate();
	}
	
	/**
	 * @description 设置左边文字的底部填充
	 * @param textPadingBottom 底部填充长度
	 * 
	 */
	public void setTextPadingBottom(int textPadingBottom) {
		// Stored as given, in pixels, without the dp conversion the other size setters apply.
		mTextPadingBottom = textPadingBottom;
		invalidate();
	}
	
	/**
	 * @description 设置有氧区域所占的比例
	 * @param aerobicPrecent 有氧区间比例
	 * 
	 */
	public void setAerobicPrecent(float aerobicPrecent) {
		mAerobicPrecent = aerobicPrecent;
		// For example, 0.3 makes the anaerobic share 0.7.
		mAnaerobicPrecent = 1 - mAerobicPrecent;
		invalidate();
	}
	
	/**
	 * @description 设置无氧区域所占的比例
	 * @param anaerobicPrecent 无氧区间比例
	 * 
	 */
	public void setAnaerobicPrecent(float anaerobicPrecent) {
		// Mirror of setAerobicPrecent: the aerobic share becomes one minus this value.
		mAnaerobicPrecent = anaerobicPrecent;
		mAerobicPrecent = 1 - mAnaerobicPrecent;
		invalidate();
	}
	
	/**
	 * @description 设置区域的高度
	 * @param height 区域高度
	 */
	public void setRectHeight(int height) {
		mRectHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		invalidate();
	}
	
	/**
	 * @description 设置无氧区域的颜色
	 * @param anaerobicColor
	 */
	public void setAnaerobicColor(int anaerobicColor) {
		mAnaerobicColor = anaerobicColor;
		invalidate();
	}
	/**
	 * @description 设置有氧区域的颜色
	 * @param aerobicColor
	 */
	public void setAerobicColor(int aerobicColor) {
		mAerobicColor = aerobicColor;
		invalidate();
	}
	
	
	/**
	 * @description 设置左边的文字
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
	
	/**
	 * @description 设置右边的文字
	 * @param text
	 */
	public void setRightText(String text) {
		this.rightText = text;
		invalidate();
	}

	/**
	 * @description 设置左边文字的大小
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		// Takes sp; the pixel size is truncated to a whole number before use.
		mTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
		invalidate();
	}
	
	/**
	 * @description 设置右边文字的大小
	 * @param rightTextSize 右边文字的大小
	 * 
	 */
	public void setRightTextSize(float rightTextSize) {
		mRightTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, rightTextSize, getResources().getDisplayMetrics());
		invalidate();
	}
	
	/**
	 * A null typeface leaves the caption on the paint's default typeface.
	 */
	public void setTextTypeface(Typeface typeFace){
		this.mTextTypeface = typeFace;
		invalidate();
	}
	
	public void setRightTextTypeface(Typeface typeFace){
		this.mRightTextTypeface = typeFace;
		invalidate();
	}
	
    public void setWidthPercent(float widthPercent) {
        // Clamps to the 0..1 range, so 1.5 is stored as 1 and -0.2 as 0.
        if (widthPercent < 0) {
            widthPercent = 0;
        }
        this.widthPercent = widthPercent > 1 ? 1: widthPercent;
        invalidate();
    }
	
}
