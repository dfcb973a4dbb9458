/*
 * Draws a horizontal progress bar with rounded ends inside the view's padding. onDraw first paints
 * a background stroke. It then combines two cached bitmaps of the content area in an offscreen
 * layer: a back-color shape, and a progress-color shape slid left so that its right edge lands at
 * the progress position. currentProgress is the fraction actually drawn. setProgress sets it at
 * once, while startProgressAnimator steps it from 0 to the target through a ValueAnimator.
 * createBitmap builds the cached shapes from the current colors and size whenever onDraw finds
 * them missing or the wrong size.
 */
package com.zaltarex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorProgressBar extends View {

	private int backcolor = 0xFFF1F1F1;
	private int progresscolor = 0xFFFFD200;

	private float progress = 0.0f;
	/**
	 * Fraction of the content width that is drawn; -1 means not yet set, and the first onDraw then
	 * takes progress.
	 */
	private float currentProgress = -1;

	private Paint paint;
	private Paint ppaint;

	public ColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorProgressBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ppaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private RectF roundRectF;
	private Bitmap srcleft;
	private Bitmap srcright;
	private PorterDuffXfermode xfermode;
	private ValueAnimator animator;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();

		float startx = left;
		float starty = (bottom + top) / 2;
		float endx = right;
		float endy = (bottom + top) / 2;
		paint.setStyle(Paint.Style.FILL);
		// With a round cap and a stroke as thick as the content height, each end of the line
		// becomes a half-circle.
		paint.setStrokeWidth(bottom - top);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		// draw background line
		paint.setColor(backcolor);
		// The ends are inset by endy, the vertical center coordinate, and the round caps reach
		// back out by half the stroke width.
		canvas.drawLine(startx + endy, starty, endx - endy, endy, paint);

		if (currentProgress == -1) {
			currentProgress = progress;
		}
		// draw progress line
		endx = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight())
				* currentProgress;

		// The bitmaps are built at the first draw, from the size and colors at that moment, and
		// rebuilt when the size changes. Later color changes do not rebuild them.
		if (srcleft == null || srcright == null || srcleft.getWidth() != (int) (right - left)
				|| srcleft.getHeight() != (int) (bottom - top)) {
			createBitmap();
		}
		
		if(xfermode==null){
			xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		}

		// The offscreen layer makes SRC_ATOP test against the two bitmaps alone, not against the
		// background line or anything else already drawn under the view.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
				null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		//画背景
		canvas.drawBitmap(srcright, left, top, ppaint);
		// SRC_ATOP keeps progress pixels only where the background shape is already opaque, so the
		// slid shape is clipped to the rounded bar.
		ppaint.setXfermode(xfermode);
		// Shifting the full-width progress shape left by the content width puts its rounded right
		// end at endx; with no padding, a width of 200 and a progress of 0.25, endx is 50 and the
		// shape spans x -150 to 50.
		canvas.drawBitmap(srcleft, endx-(right-left), top, ppaint);
		// The xfermode is cleared so that the next frame's first drawBitmap draws normally.
		ppaint.setXfermode(null);
		canvas.restoreToCount(saveCount);
	}

	private void createBitmap() {

		if (roundRectF == null) {
			roundRectF = new RectF();
		}

		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();

		roundRectF.left = 0;
		roundRectF.top = 0;
		roundRectF.right = right - left;
		roundRectF.bottom = bottom - top;

		// This is integer division: a content height of 15 px gives a radius of 7.
		float roundRectRadius = (bottom - top) / 2;

		// Bitmap.createBitmap rejects a zero width or height, so this needs a laid-out view whose
		// content is larger than its padding.
		srcleft = Bitmap.createBitmap(right - left, bottom - top,
				Bitmap.Config.ARGB_8888);
		Canvas leftCanvas = new Canvas(srcleft);
		// paint still has the FILL style set in onDraw, so the rounded rects are filled.
		paint.setColor(progresscolor);
		leftCanvas.drawRoundRect(roundRectF, roundRectRadius, roundRectRadius,
				paint);

		srcright = Bitmap.createBitmap(right - left, bottom - top,
				Bitmap.Config.ARGB_8888);
		Canvas rightCanvas = new Canvas(srcright);
		paint.setColor(backcolor);
		rightCanvas.drawRoundRect(roundRectF, roundRectRadius, roundRectRadius,
				paint);
	}

	/**
	 * 设置背景区域的颜色
	 * 
	 * @param backcolor
	 */
	public void setProgressBackColor(int backcolor) {
		// On the next draw this reaches only the background line.
		this.backcolor = backcolor;
	}

	/**
	 * 进度条显示颜色
	 * 
	 * @param progresscolor
	 */
	public void setProgressColor(int progresscolor) {
		// Only createBitmap reads this color.
		this.progresscolor = progresscolor;
	}

	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		currentProgress = progress;
		// The value is not clamped, so values outside 0..1 put the progress edge outside the
		// content width.
		invalidate();
	}

	public void startProgressAnimator(long time, float progress) {
		this.progress = progress;
		if (animator != null) {
			// Cancelling stops an older animator from writing currentProgress alongside the new
			// one.
			animator.cancel();
		}
		// Each run starts from 0, not from the fraction currently drawn; time is the duration in
		// milliseconds.
		animator = ValueAnimator.ofFloat(0.0f, progress);
		animator.setDuration(time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				currentProgress = value;
				invalidate();
			}
		});
		animator.start();
	}
}
