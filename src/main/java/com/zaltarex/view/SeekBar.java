/*
 * Draws a horizontal progress track with a round thumb and lets the user move the thumb by tapping
 * or dragging. Progress is held in two forms. progress is a fraction from 0 to 1 set by code, and
 * progressWidth is the thumb's pixel offset from the left padding, which onDraw and getProgress
 * read. setProgress stores -1 in progressWidth so that the next onDraw converts the fraction to
 * pixels once the width is known; the animator and the gesture callbacks write pixels directly.
 * Touches go to the GestureDetector, whose onSingleTapUp and onScroll move the thumb and report a
 * whole percentage to the listener.
 */
package com.zaltarex.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SeekBar extends View implements GestureDetector.OnGestureListener
{
	private int backcolor = 0xFFF1F1F1;
	private int progresscolor = 0xFFFFD200;
	private GestureDetector gestureDetector;
	private int lineHeight;// 水平线的高度
	private Paint paint;
	private Paint ppaint;
	private ValueAnimator animator;
	private Bitmap srcleft;
	private Bitmap srcright;
	private PorterDuffXfermode xfermode;
	private RectF roundRectF;
	/**
	 * Pixel offset of the thumb centre from the left padding, kept between lineHeight and the
	 * content width minus lineHeight; -1 means recompute from progress.
	 */
	private float progressWidth = 0;// 进度条宽度
	private OnSeekBarChangeListener onSeekBarChangeListener;
	private float progress = 0;

	public SeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();

	}

	public SeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();

	}

	public SeekBar(Context context)
	{
		super(context);
		init();

	}

	private void init()
	{
		gestureDetector = new GestureDetector(getContext(), this);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ppaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics());

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// 计算基准线原点坐标

		float startX = getPaddingLeft();
		float endX = getWidth() - getPaddingRight();

		float startY = getPaddingTop();
		float endY = getHeight() - getPaddingBottom();
		final float defaultX = startX;
		final float defaultY = (endY + startY) / 2;

		final float defaultendx = endX;
		final float defaultendy = (endY + startY) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(lineHeight);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(backcolor);
		canvas.drawLine(defaultX + defaultendy, defaultY, defaultendx - defaultendy, defaultendy, paint);

		// 按比例所占的进度
		if (progressWidth == -1)
		{
			// Example: width 300, no padding and lineHeight 10 give an available width of 280, so
			// progress 0.5 becomes 0.5 * 280 + 10 = 150.
			progressWidth = progress * getAvailableWidth() + lineHeight;
		}
		float tempx = getPaddingLeft() + progressWidth;


		// The two track bitmaps are rebuilt only when missing or when the content size no longer
		// matches theirs, so colors set later reach them only on such a rebuild.
		if (srcleft == null || srcright == null || srcleft.getWidth() != (int) (endX - startX)
				|| srcleft.getHeight() != (int) (endY - startY))
		{
			createBitmap();
		}

		if (xfermode == null)
		{
			xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		}

		// In an offscreen layer the background track is drawn first, then the progress track with
		// SRC_ATOP, which keeps its pixels only where the background track already has pixels. The
		// progress bitmap is shifted left so its right edge sits at tempx, so the filled part ends
		// at the thumb and keeps the rounded track shape.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// 绘制目标图（背景）
		canvas.drawBitmap(srcright, startX, startY, ppaint);
		// 设置混合模式
		ppaint.setXfermode(xfermode);
		// 绘制源图（图形）
		canvas.drawBitmap(srcleft, tempx - (endX - startX), startY, ppaint);
		// 清除混合模式
		ppaint.setXfermode(null);

		canvas.restoreToCount(sc);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(progresscolor);
		// The thumb is drawn after the layer is restored, so the blend mode does not clip it; its
		// radius is lineHeight.
		canvas.drawCircle(tempx, (endY + startY) / 2, lineHeight, paint);

	}

	/**
	 * Builds two bitmaps the size of the content area, each holding one rounded bar lineHeight
	 * tall and centred vertically, one in the progress color and one in the background color. The
	 * content area needs a positive width and height, since Bitmap.createBitmap rejects zero
	 * sizes.
	 */
	private void createBitmap()
	{
		if (roundRectF == null)
		{
			roundRectF = new RectF();
		}
		int startX = getPaddingLeft();
		int endX = getWidth() - getPaddingRight();

		int startY = getPaddingTop();
		int endY = getHeight() - getPaddingBottom();

		roundRectF.left = 0;
		roundRectF.top = (endY - startY) / 2 - lineHeight / 2;
		roundRectF.right = endX - startX;
		roundRectF.bottom = (endY - startY) / 2 + lineHeight / 2;
		float rounendX = lineHeight / 2;
		srcleft = Bitmap.createBitmap(endX - startX, endY - startY, Bitmap.Config.ARGB_8888);
		Canvas leftCanvas = new Canvas(srcleft);
		paint.setColor(progresscolor);
		leftCanvas.drawRoundRect(roundRectF, rounendX, rounendX, paint);

		srcright = Bitmap.createBitmap(endX - startX, endY - startY, Bitmap.Config.ARGB_8888);

		Canvas rightCanvas = new Canvas(srcright);
		paint.setColor(backcolor);

		rightCanvas.drawRoundRect(roundRectF, rounendX, rounendX, paint);
	}

	/**
	 * The pixel range the thumb centre can travel: the content width minus a lineHeight margin on
	 * each side.
	 */
	private float getAvailableWidth()
	{
		return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * lineHeight;
	}

	public void setProgressBackColor(int backcolor)
	{
		this.backcolor = backcolor;
	}

	public void setProgressColor(int progresscolor)
	{
		this.progresscolor = progresscolor;
	}

	/**
	 * Does not call the listener; only touches report changes.
	 */
	public void setProgress(float progress)
	{
		this.progress = progress;
		progressWidth = -1;
		invalidate();
	}

	/**
	 * The stored fraction changes at once, but the thumb animates from 0 up to it whatever its
	 * previous position was. Any running animation is cancelled first.
	 */
	public void startProgressAnimator(long duration, float progress)
	{
		this.progress = progress;
		if (animator != null)
		{
			animator.cancel();
		}

		animator = ValueAnimator.ofFloat(0, progress);

		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{

				float factor = (Float) animation.getAnimatedValue();
				progressWidth = factor * getAvailableWidth() + lineHeight;
				invalidate();
			}
		});
		animator.start();

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event)
	{
		if (gestureDetector.onTouchEvent(event))
		{
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{

		// Returning true claims the gesture; without it the detector would not go on to report
		// taps and scrolls.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		float tempx = e.getX();
		// The touch x is clamped to lineHeight through the content width minus lineHeight, the
		// range getProgress maps to 0..1. The listener gets a truncated percentage, so 0.456 is
		// reported as 45.
		progressWidth = tempx - getPaddingLeft();
		if (progressWidth > getWidth() - getPaddingLeft() - getPaddingRight() - lineHeight)
		{
			progressWidth = getWidth() - getPaddingLeft() - getPaddingRight() - lineHeight;
		} else if (progressWidth < lineHeight)
		{
			progressWidth = lineHeight;
		}
		invalidate();
		if (onSeekBarChangeListener != null)
		{
			onSeekBarChangeListener.onProgressChanged(this, (int) (getProgress() * 100), true);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		float tempx = e2.getX();
		progressWidth = tempx - getPaddingLeft();
		if (progressWidth > getWidth() - getPaddingLeft() - getPaddingRight() - lineHeight)
		{
			progressWidth = getWidth() - getPaddingLeft() - getPaddingRight() - lineHeight;
		} else if (progressWidth < lineHeight)
		{
			progressWidth = lineHeight;
		}
		invalidate();
		if (onSeekBarChangeListener != null)
		{
			onSeekBarChangeListener.onProgressChanged(this, (int) (getProgress() * 100), true);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{

		// Flings are not handled, so the thumb stays where the last scroll event put it.
		return false;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener)
	{
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}

	public interface OnSeekBarChangeListener
	{
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
	}

	public float getProgress()
	{

		// Inverse of the onDraw mapping: with the numbers above, (150 - 10) / 280 = 0.5.
		return (progressWidth - lineHeight) * 1f / (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * lineHeight);
	}

}
