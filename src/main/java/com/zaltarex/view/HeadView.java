/*
 * Draws a round avatar with a progress ring: a background circle stroked inside the view's bounds,
 * an arc in the progress color swept clockwise from the bottom, and the avatar drawable scaled
 * into the space inside the ring. The setProgress methods only store a fraction. The ring changes
 * only when startProgressAnimation animates mProgressAngle from 0 to 360 times that fraction, so
 * callers set the progress first and then start the animation. onDraw does not call ImageView's
 * drawing and places the drawable itself.
 */
package com.zaltarex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class HeadView extends ImageView {
	
	private Drawable headIcon;
	
	private Paint mPaint;
	
	private RectF mOval;
	
	//弧的角度
	private float mProgressAngle;
	//扇形进度
	private float mProgress;
	//背景框宽度
	private int mProgressStrokeWidth;
	//进度条颜色
	private int mProgressColor;
	
	//背景框颜色
	private int mProgressBackgroundColor;
	
	private ValueAnimator animator;
	
	
	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeadView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mProgressColor = 0xFFFFD200;
		mProgressBackgroundColor = 0xFFFFFFFF;
		mProgressStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mOval = new RectF();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgress = 0f;
		mProgressAngle = mProgress*360.0f;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// super is not called, so ImageView's own drawable is left unchanged and the stored one is
		// drawn only by onDraw.
		headIcon = drawable;
		invalidate();
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		
		// This is the integer half of the smaller side: a view 101 px wide and 80 px high gives
		// 40.
		float radius = width > height ? height / 2 : width / 2;
		int xcenter = getWidth() / 2;
		int ycenter = getHeight() / 2;
		
		// 画进度圈
		canvas.save();
		
		// 画进度外圈背景
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mProgressStrokeWidth);
		mPaint.setColor(mProgressBackgroundColor);
		// Insetting the radius by half the stroke keeps the whole ring inside the view.
		canvas.drawCircle(xcenter, ycenter, radius - mProgressStrokeWidth / 2 , mPaint);

		// 画扇形进度
		if (mProgressAngle > 0) {
			if(mOval==null) {
				mOval = new RectF();
			}
			mOval.left = xcenter - radius + mProgressStrokeWidth / 2 ;
			mOval.right = xcenter + radius - mProgressStrokeWidth / 2;
			mOval.top = ycenter - radius + mProgressStrokeWidth / 2 ;
			mOval.bottom = ycenter + radius - mProgressStrokeWidth / 2 ;
			
			mPaint.setColor(mProgressColor);
			// Angles run clockwise from 3 o'clock, so 90 starts at the bottom; the paint is still
			// in STROKE style, so this strokes the wedge's outline, and the icon drawn afterwards
			// lies over its inner part.
			canvas.drawArc(mOval, 90, mProgressAngle, true, mPaint);
		}
		
		canvas.restore();
		
		// 画头像图标
		if(headIcon==null){
			// When setImageDrawable here has not been called, this falls back to the drawable that
			// ImageView holds.
			headIcon = getDrawable();
		}
		if (headIcon != null) {
			// The icon fits inside the ring: radius 50 and stroke 8 give an 86 px square, offset 7
			// px from the ring's top-left.
			headIcon.setBounds(0, 0, (int)(radius-mProgressStrokeWidth)*2+2,  (int)(radius-mProgressStrokeWidth)*2+2);
			canvas.save();
			canvas.translate(xcenter - radius + mProgressStrokeWidth - 1, ycenter - radius + mProgressStrokeWidth - 1);
			headIcon.draw(canvas);
			canvas.restore();
		}
	

	}
	
	public void setProgress(int progress){
		// The int overload stores the value without clamping; 1 gives a full ring.
		mProgress = progress;
	}
	
	
	public void startProgressAnimation(){
		
		float angle = 360f * mProgress;
		
		// Each call starts a fresh animation from an empty ring, using ValueAnimator's default
		// duration.
		animator = ValueAnimator.ofFloat(0,angle);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgressAngle = (Float)animation.getAnimatedValue();
				postInvalidate();
			}
		});
		animator.start();
	}
	
	public void setProgress(float progress) {
		if(progress < 0f){
			mProgress = 0f;
		} else if(progress > 1f) {
			mProgress = 1f;
		}else {
			mProgress = progress;
		}
	}
	
	public void setStrokeWidth(float w){
		// w is in dp; the pixel value is truncated to an int.
		mProgressStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, getResources().getDisplayMetrics());
		invalidate();
	}
	
}
