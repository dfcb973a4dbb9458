/*
 * Draws a video control overlay in code and drives its show and hide cycle. It places a 2dp
 * progress bar at the bottom edge of the whole view, a 50dp bottom bar holding a full-screen
 * button and a lock button, a large centred play/pause button and a speed label below it. mShowing
 * and isPlaying are the shared state: show() and hide() flip mShowing and animate the views.
 * updatePausePlay picks the icon and, while the controls are showing and playing, posts a delayed
 * hide through mHandler. Taps in the middle of the view toggle the controls, and clicks on the
 * child buttons are forwarded to the listener passed to setOnClickListener.
 */
package com.zaltarex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltarex.sport.R;

import java.util.Locale;

public class VideoController extends FrameLayout implements Handler.Callback, View.OnClickListener{

	private static final int HIDE_CONTROLLER = 1;
	private static final int SHOW_CONTROLLER = 2;
	
	private RelativeLayout bottomController;
	private SeekBar mProgressBar;
	//全屏
	private ImageView full;
	//开锁
	private ImageView clock;
	private TextView speed;
	private ImageButton startPause;
	/**
	 * Uses this view as its callback, so HIDE_CONTROLLER and SHOW_CONTROLLER messages return to
	 * handleMessage on the looper of the thread that constructed the view.
	 */
	private Handler mHandler = new Handler(this);
	/**
	 * Starts true because every child is added visible; show() does nothing until something hides
	 * the controller.
	 */
	boolean mShowing = true;
	boolean isPlaying = false;
	private OnClickListener onClickListener;
	
	public VideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoController(Context context) {
		super(context);
		init();
	}
	
	void init(){
		/**底部布局**/
		bottomController = new RelativeLayout(getContext());
		LayoutParams bp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(50),Gravity.BOTTOM);
		bottomController.setLayoutParams(bp);
		addView(bottomController);
		
		/**进度条**/
		mProgressBar = new SeekBar(getContext());
		mProgressBar.setId(R.id.controller_seekbar);
		LayoutParams sp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(2));
		sp.gravity = Gravity.BOTTOM;
		mProgressBar.setLayoutParams(sp);
		mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.audiocontroller_seek_bar));
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.audiocontroller_seek_bar));
		mProgressBar.setMinimumHeight(dp2px(2));
		mProgressBar.setThumbOffset(dp2px(27));
		mProgressBar.setThumb(null);
		// A maximum of 1000 lets setProgress resolve the fraction it receives to one thousandth.
		mProgressBar.setMax(1000);
		// Added to this FrameLayout rather than to the bottom bar, so it stays in place when
		// hide() slides the bar down.
		addView(mProgressBar);

		
		/**全屏按钮**/
		full = new ImageView(getContext());
		RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(dp2px(42), dp2px(42));
		fp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fp.rightMargin=dp2px(8);
		full.setId(io.vov.vitamio.R.id.controller_screen_full);
		full.setLayoutParams(fp);
		full.setBackgroundColor(0xFFFFFF);
		full.setScaleType(ScaleType.CENTER_INSIDE);
		int dp12=dp2px(10);
		full.setPadding(dp12, dp12, dp12, dp12);
		full.setBackgroundResource(R.drawable.trans_circle_black_selector);
		full.setImageResource(R.drawable.full_screen);
		bottomController.addView(full);
		
		clock = new ImageView(getContext());
		RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(dp2px(42), dp2px(42));
		// Positioned by the id already set on the full-screen button; the lock button starts
		// invisible.
		cp.addRule(RelativeLayout.LEFT_OF,io.vov.vitamio.R.id.controller_screen_full);
		clock.setId(io.vov.vitamio.R.id.controller_screen_clock);
		clock.setLayoutParams(cp);
		clock.setBackgroundColor(0xFFFFFF);
		clock.setScaleType(ScaleType.CENTER_INSIDE);
		clock.setPadding(dp12, dp12, dp12, dp12);
		clock.setImageResource(R.drawable.full_screen_unlocked);
		clock.setVisibility(View.INVISIBLE);
		bottomController.addView(clock);
		
		/**中间按钮**/
		startPause = new ImageButton(getContext());
		LayoutParams ip = new LayoutParams(dp2px(90), dp2px(90),Gravity.CENTER);
		startPause.setLayoutParams(ip);
		startPause.setId(io.vov.vitamio.R.id.controller_start_pause);
		addView(startPause);
		startPause.setBackgroundColor(0xFFFFFF);
		startPause.setScaleType(ScaleType.FIT_CENTER);
		startPause.setImageResource(R.drawable.mediacontroller_start_selector);
		
		/**速度**/
		speed = new TextView(getContext());
		LayoutParams spp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		spp.setMargins(0, dp2px(46), 0, 0);
		speed.setLayoutParams(spp);
		speed.setTextColor(0xFFFFFFFF);
		speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(speed);
		
		// All three buttons report to onClick, which forwards each click to the outer listener.
		startPause.setOnClickListener(this);
		clock.setOnClickListener(this);
		full.setOnClickListener(this);
	}
	
	/**
	 * Always returns true, so every message counts as handled, including unknown ones.
	 */
	@Override
	public boolean handleMessage(Message msg) {
    	switch (msg.what) {
		case HIDE_CONTROLLER:
			hide();
			break;
		case SHOW_CONTROLLER:
			show();
			break;
		}
		return true;
	}
	
	public void showController(){
		show();
	}
	
	public void hideController(){
		hide();
	}
	
	public boolean isControllerShowing(){
		return mShowing;
	}
	
	/**
	 * Acts only when hidden. Above API level 12 the bar slides back to translationY 0 and the
	 * button fades to full alpha over 300 ms; lower levels switch visibility instead. Calling
	 * updatePausePlay last refreshes an icon that may be stale after a state change while hidden,
	 * and restarts the auto-hide timer if playing.
	 */
	@SuppressLint("NewApi")
	private void show(){
		if(!mShowing){
	    	mShowing = true;
	    	if(Build.VERSION.SDK_INT > 12){
		    	ViewPropertyAnimator animator1 = bottomController.animate().translationY(0);
		    	animator1.setInterpolator(new DecelerateInterpolator(2));
		    	animator1.setDuration(300);
		    	animator1.start();
		    	
		    	ViewPropertyAnimator animator2 = startPause.animate().alpha(1);
		    	animator2.setInterpolator(new DecelerateInterpolator(2));
		    	animator2.setDuration(300);
		    	animator2.start();
		    	startPause.setClickable(true);
	    	}else{
	    		startPause.setVisibility(View.VISIBLE);
	    		bottomController.setVisibility(View.VISIBLE);
	    	}
	    	updatePausePlay();
		}
	}
	
	/**
	 * Pending auto-hide messages are dropped first, so a queued one cannot fire after a later
	 * show. The bar moves down by its own height, for example 100 px at density 2.0, and the
	 * button fades out. The button is also made unclickable, because a view at alpha 0 still
	 * receives taps.
	 */
	@SuppressLint("NewApi")
	public void hide(){	
		if (mShowing) {
			mShowing = false;
			mHandler.removeMessages(HIDE_CONTROLLER);
            if(Build.VERSION.SDK_INT > 12){
	            ViewPropertyAnimator animator1 = bottomController.animate().translationY(bottomController.getHeight());
	            animator1.setInterpolator(new DecelerateInterpolator(2));
		    	animator1.setDuration(300);
		    	animator1.start();
		    	
	            ViewPropertyAnimator animator2 = startPause.animate().alpha(0);
	            animator2.setInterpolator(new DecelerateInterpolator(2));
		    	animator2.setDuration(300);
		    	animator2.start();
		    	startPause.setClickable(false);
            }else{
            	startPause.setVisibility(View.INVISIBLE);
	    		bottomController.setVisibility(View.INVISIBLE);
            }
		}
	}
	
	/**
	 * Scales a fraction to the bar's range and truncates: 0.25 gives 250 of 1000, and 0.9999 gives
	 * 999.
	 */
	public void setProgress(float progress) {
		if(mProgressBar!=null){
			mProgressBar.setProgress((int) (mProgressBar.getMax()*progress));
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so hiding the bar does not change the layout.
	 */
	public void setProgressVisible(boolean visible) {
		if(mProgressBar!=null){
			if(visible){
				mProgressBar.setVisibility(View.VISIBLE);
			}else{
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//设置播放状态
	public void setPlaying(boolean isPlay){
		// Setting the current state again does nothing, so repeated calls post no extra delayed
		// hides.
		if(isPlaying != isPlay){
			isPlaying = isPlay;
			updatePausePlay();
		}
	}

	/**
	 * Does nothing while hidden, because show() calls it again. While playing it switches to the
	 * pause icon and schedules a hide 2000 ms later, so the controls fade out by themselves during
	 * playback.
	 */
	private void updatePausePlay() {
		if (mShowing) {
			if (isPlaying) {
				startPause.setImageResource(R.drawable.mediacontroller_pause_selector);
				mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 2000);
			} else {
				startPause.setImageResource(R.drawable.mediacontroller_start_selector);
			}
		}
	}
	
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only a press inside the middle band counts, which leaves out the top 50dp and the bottom
    	// 50dp bar. At density 2.0 and a height of 600 px, only 100 < y < 500 reacts. While
    	// paused, a tap on visible controls leaves them visible.
    	if(event.getAction() == MotionEvent.ACTION_DOWN && event.getY() >  dp2px(50) && event.getY() < getHeight() - dp2px(50)){
	    	if (!mShowing) {
				show();
			} else if(isPlaying){
				hide();
			}
    	}
        // Consumes every touch event, so this view keeps receiving the rest of each gesture and
        // views behind it receive none.
        return true;
    }
	
    private int dp2px(int dp){
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    public void setSpeedText(String s){
    	if(speed!=null){
	    	if(s!=null){
	    		speed.setText(s);
	    	}
    	}
    }
    
    /**
     * Counts whole seconds only and does not wrap hours: 3725000 ms is 3725 s, shown as 01:02:05,
     * and 65000 ms is shown as 01:05.
     */
    public static String generateTime(final long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        String text;
        if (hours > 0) {
            text = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
        return text;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Reads the orientation from the current resources rather than from newConfig. In both
    	// cases the lock button is hidden, and only the full-screen icon differs.
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		clock.setVisibility(View.INVISIBLE);
    		full.setImageResource(R.drawable.full_screen_cancel);
    	} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		clock.setVisibility(View.INVISIBLE);
    		full.setImageResource(R.drawable.full_screen);
    	}
    }
    
    /**
     * Does not call super, so the listener is not attached to this view. It only receives clicks
     * from the child buttons through onClick.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    	onClickListener = l;
    }
    
    /**
     * Goes through performClick, so the outer listener and the icon refresh run just as they do
     * for a real tap.
     */
    public void performStartPauseClick(){
    	startPause.performClick();
    }

	/**
	 * The outer listener runs before the icon refresh, so any setPlaying call it makes is already
	 * reflected in the icon chosen below.
	 */
	@Override
	public void onClick(View v) {
		if(onClickListener!=null){
			onClickListener.onClick(v);
		}
		switch (v.getId()) {
		case io.vov.vitamio.R.id.controller_start_pause:
			updatePausePlay();
			break;
		}
	}
}
