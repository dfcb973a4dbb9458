/*
 * An ImageView that can draw a whole-second countdown over its image: a white ring with the
 * remaining seconds in its centre. startCountDown runs a CountDownTimer that updates tick, which
 * onDraw paints while countDownVisiable is set. The timer also reports elapsed time and the finish
 * to the two listeners. Pause and cancel stop the same timer, and resume replaces it with a new
 * one.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class VideoDelayView extends ImageView{
	
	private int duration;
	private OnCountDownFinishListener onCountDownFinishListener;
	private OnCountDownListener onCountDownListener;
	private Paint paint;
	private float dp30 = 0;
	private float strokeWidth = 0;
	private int tick = 0;
	private boolean isFinished = false;
	private float textSize = 0;
	private CountDownTimer countDownTimer;
	private boolean isPlaying = false;
	private boolean countDownVisiable = false;

	public VideoDelayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoDelayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoDelayView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(countDownVisiable){
			// Sizes are computed on the first visible draw and then cached: the ring radius is
			// 40dp, the stroke 6dp and the text 30dp.
			if(dp30 == 0){
				dp30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
			}
			if(strokeWidth == 0){
				strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());
			}
			if(textSize == 0){
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics());
			}
			if (paint == null) {
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			}
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, dp30, paint);
			paint.setStyle(Style.FILL);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(String.valueOf(tick));
			float textHeight = paint.descent() - paint.ascent();
			// Adding a quarter of the text height to the centre line lowers the baseline enough
			// for the digits to sit roughly centred in the ring.
			canvas.drawText(String.valueOf(tick), (getWidth() - textWidth) / 2, getHeight() / 2 + textHeight / 4, paint);
		}
	}
	
	public void setCountDownVisiable(boolean visiable) {
		this.countDownVisiable = visiable;
	}
	
	public void startCountDown(int timeLeftSeconds) {
		
		isPlaying = true;
		isFinished = false;
		
		// The extra millisecond makes the first tick read the full count: 5 seconds gives 5001 ms,
		// and 5001/1000 = 5. onCountDown subtracts it back, so with 3500 ms left it reports 5000 -
		// 3500 = 1500 ms elapsed.
		duration = timeLeftSeconds * 1000 + 1;
		tick = timeLeftSeconds;
		countDownVisiable = true;
		postInvalidate();
		// Any running timer is cancelled first, so two timers never update tick at the same time.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(duration, 250) {

			@Override
			public void onTick(long millisUntilFinished) {
				
				int t = (int) (millisUntilFinished /1000L);
				if (t != tick && t >= 0) {
					tick = t;
					postInvalidate();
				}
				if (onCountDownListener != null) {
					onCountDownListener.onCountDown(duration - 1L - millisUntilFinished);
				}
				
				// The first tick with one second or less left sends onCountDownFinish(false) once;
				// isFinished is set only when a listener is present.
				if (millisUntilFinished <= 1000 && !isFinished) {
					if (onCountDownFinishListener!=null) {
						isFinished = true;
						onCountDownFinishListener.onCountDownFinish(false);
					}
				}
			}

			@Override
			public void onFinish() {
				countDownVisiable = false;
				tick=0;
				invalidate();
				if (onCountDownFinishListener!=null) {
					// If the early call did not happen, it is sent now, so the listener always
					// sees false before true.
					if (!isFinished) {
						onCountDownFinishListener.onCountDownFinish(false);
					}
					onCountDownFinishListener.onCountDownFinish(true);
				}
			}
		};
		countDownTimer.start();
	}
	
	public void cancelCountDown(){
		isPlaying = false;
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
	}
	
	/**
	 * Same as cancelCountDown: the timer stops, while tick and the drawn number stay as they were.
	 */
	public void pauseCountDown(){
		isPlaying = false;
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
	}
	
	public boolean isPlaying(){
		return isPlaying;
	}
	
	/**
	 * Restarts from whole seconds and drops the partial second: paused with 3.7 s left, tick is 3
	 * and the new timer runs for 3001 ms.
	 */
	public void resumeCountDown(){
		startCountDown(tick);
	}
	
	public int getTimeLft(){
		return tick;
	}
	
	public static interface OnCountDownFinishListener{
		public void onCountDownFinish(boolean success);
	}
	
	public static interface OnCountDownListener{
		public void onCountDown(long cur);
	}
	
	public void setOnCountDownFinishListener(OnCountDownFinishListener onCountDownFinishListener) {
		this.onCountDownFinishListener = onCountDownFinishListener;
	}
	
	public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
		this.onCountDownListener = onCountDownListener;
	}

}
