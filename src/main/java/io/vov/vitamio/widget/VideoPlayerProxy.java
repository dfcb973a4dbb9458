/*
 * A FrameLayout that builds a VideoPlayer in code and lays an overlay of controls over it: a top
 * bar with a back button and title, a bottom bar with a seek bar and time labels, a centred
 * play/pause button and a speed label. One Handler runs two timed jobs. SHOW_PROGRESS starts once
 * the player is prepared and refreshes the seek bar and times about once a second. HIDE_PROGRESS
 * hides the overlay three seconds after it is shown. Taps in the middle band toggle the overlay,
 * and dragging the seek bar sets mDragging, which pauses the refresh and postpones hiding. Most
 * playback calls pass straight to the VideoPlayer.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;

public class VideoPlayerProxy extends FrameLayout {
 /**
  * Points to the same object as videoView, seen through the MediaController interface; it is
  * assigned in init.
  */
 private MediaController.MediaPlayerControl mPlayer;
 RelativeLayout topController;
 RelativeLayout bottomController;
 ImageButton back;
 TextView name;

 /**
  * Milliseconds before the overlay auto-hides; also the delay used to re-check while a drag is in
  * progress.
  */
 static private final int sDefaultTimeout = 3000;
 private static final int HIDE_PROGRESS = 1;
 private static final int SHOW_PROGRESS = 2;
 /**
  * True between onStartTrackingTouch and onStopTrackingTouch. While it is true, setProgress
  * returns 0 without touching any views, and the SHOW_PROGRESS job stops rescheduling itself.
  */
 boolean mDragging = false;
 private AudioManager mAM;

 MediaPlayer.OnPreparedListener onPreparedListener;
 
/**
 * Created without a Looper, so it runs on the thread that constructs this view.
 */
private Handler mHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		  switch (msg.what) {
	        case HIDE_PROGRESS:
	            if (mDragging) {
	                // keep the controller visible while the user is seeking
	                sendEmptyMessageDelayed(HIDE_PROGRESS, sDefaultTimeout);
	            } else {
	                hide();
	            }
	            break;
	        case SHOW_PROGRESS:
	            long pos = setProgress();
	            if (!mDragging) {
	                msg = obtainMessage(SHOW_PROGRESS);
	                // Aims the next tick at the next whole second of playback: at pos 4350 ms the
	                // delay is 650 ms, so the tick lands near 5000. While dragging, no new tick is
	                // posted; onStopTrackingTouch restarts the job.
	                sendMessageDelayed(msg, 1000 - (pos % 1000));
	                updatePausePlay();
	            }
	            break;
	    }
	}
};
 
 private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
	private long mDuration;
	/**
	 * When true, seeking follows the finger during a drag with music muted; when false, one seek
	 * is made on release.
	 */
	private boolean mInstantSeeking = false;
	ImageButton startPause;
	/**
	 * Starts true because the bars are first laid out visible, so show() only animates and
	 * schedules hiding after hide() has run once.
	 */
	boolean mShowing = true;
	
	OnBackPressedListener onBackPressedListener;
	
	public interface OnBackPressedListener{
		public void onBackPressed();
	}

public VideoPlayerProxy(Context context) {
	super(context);
	init();
	initController();
}

public VideoPlayerProxy(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
	initController();
}

public VideoPlayerProxy(Context context, AttributeSet attrs, int defStyle){
	super(context, attrs, defStyle);
	init();
	initController();
}

void init(){
	// build the player and its controller views in code
	videoView = new VideoPlayer(getContext());
	// The player is not clickable, so taps reach this layout's onTouchEvent instead.
	videoView.setClickable(false);
	mPlayer = videoView;
	LayoutParams vp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
	videoView.setLayoutParams(vp);
	addView(videoView);
	
	topController = new RelativeLayout(getContext());
	LayoutParams top = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(50), Gravity.TOP);
	topController.setLayoutParams(top);
	addView(topController);
	topController.setBackgroundColor(0x22000000);
	
	back = new ImageButton(getContext());
	// The fixed id lets the title be placed RIGHT_OF the back button in the RelativeLayout.
	back.setId(125);
	RelativeLayout.LayoutParams backp = new RelativeLayout.LayoutParams(dp2px(50), dp2px(50));
	backp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	back.setLayoutParams(backp);
	topController.addView(back);
	// This ARGB value has zero alpha, so the button background is fully transparent.
	back.setBackgroundColor(0xffffff);
	back.setImageResource(R.drawable.scrubber_back);
	
	name = new TextView(getContext());
	RelativeLayout.LayoutParams namep = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	namep.addRule(RelativeLayout.RIGHT_OF, back.getId());
	namep.addRule(RelativeLayout.CENTER_VERTICAL);
	name.setLayoutParams(namep);
	topController.addView(name);
	name.setTextColor(0xffffffff);
	name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	name.setText("");
	
	bottomController = new RelativeLayout(getContext());
	LayoutParams bp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(50), Gravity.BOTTOM);
	bottomController.setLayoutParams(bp);
	addView(bottomController);
	bottomController.setBackgroundColor(0x22000000);
	
	mProgress = new SeekBar(getContext());
	mProgress.setId(R.id.controller_seekbar);
	RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	sp.addRule(RelativeLayout.CENTER_VERTICAL);
	mProgress.setLayoutParams(sp);
	mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_dark));
	mProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_dark));
	mProgress.setMinimumHeight(dp2px(13));
	Drawable thumb = getResources().getDrawable(R.drawable.scrubber_control_selector_holo);
	thumb.setBounds(0, 0, 14, 14);
	mProgress.setThumb(thumb);
	mProgress.setThumbOffset(dp2px(16));
	// Progress is held in thousandths of the duration: 30 s into a 120 s clip is 250.
	mProgress.setMax(1000);
	bottomController.addView(mProgress);
	
	mEndTime = new TextView(getContext());
	mEndTime.setId(R.id.controller_total_time);
	RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(24));
	tp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	// The 26dp top margin puts the time labels in the lower half of the 50dp bar, under the
	// centred seek bar.
	tp.setMargins(0, dp2px(26), dp2px(5), 0);
	mEndTime.setLayoutParams(tp);
	bottomController.addView(mEndTime);
	mEndTime.setTextColor(0xffffffff);
	mEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	mEndTime.setGravity(Gravity.CENTER);
	mEndTime.setText("--:--");
	
	mCurrentTime = new TextView(getContext());
	mCurrentTime.setId(R.id.controller_current_time);
	RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(24));
	// The current time sits left of the total time, so together they read as "current/total".
	cp.addRule(RelativeLayout.LEFT_OF, mEndTime.getId());
	cp.setMargins(0, dp2px(26), 0, 0);
	mCurrentTime.setLayoutParams(cp);
	bottomController.addView(mCurrentTime);
	mCurrentTime.setTextColor(0xffffffff);
	mCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	mCurrentTime.setGravity(Gravity.CENTER);
	mCurrentTime.setText("--:--/");
	
	startPause = new ImageButton(getContext());
	FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(dp2px(90), dp2px(90), Gravity.CENTER);
	startPause.setLayoutParams(ip);
	addView(startPause);
	startPause.setBackgroundColor(0xffffff);
	startPause.setScaleType(ImageView.ScaleType.FIT_CENTER);
	startPause.setImageResource(R.drawable.mediacontroller_pause_selector);
	
	speed = new TextView(getContext());
	FrameLayout.LayoutParams spp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	spp.setMargins(0, dp2px(46), 0, 0);
	speed.setLayoutParams(spp);
	speed.setTextColor(0xffffffff);
	speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	addView(speed);
	
	// Listeners are bound only after every view they use (back, startPause, mProgress) exists.
	bindClick();
	bindEvent();
}
/**
 * Fetches the AudioManager that the seek listener uses to mute and unmute; the constructors call
 * it right after init.
 */
private boolean initController(){
	mAM = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	return true;
}

private void bindEvent(){
	// This listener takes the player's prepared callback for the overlay. The caller's listener is
	// kept in onPreparedListener and called from here, which is why setOnPreparedListener does not
	// pass it on to videoView.
	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			show();
			// Starts the once-a-second refresh job.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			if(onPreparedListener!=null){
				onPreparedListener.onPrepared(mp);
			}
		}
	});
}

TextView speed;

private void bindClick(){
	back.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(onBackPressedListener!=null){
				onBackPressedListener.onBackPressed();
			}
		}
	});
	
	startPause.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only playback changes here; the icon is refreshed by the next SHOW_PROGRESS tick
			// through updatePausePlay.
			if(videoView.isPlaying()){
				videoView.pause();
			}else{
				videoView.start();
			}
		}
	});
	
	mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Skips the changes that setProgress makes in code, so the refresh job never triggers
			// a seek.
			if (!fromuser)
				return;

			long newposition;
			// mDuration is known only after setProgress has run once; until then, a drag snaps the
			// bar back to 0.
			if (mDuration <= 0) {
				mProgress.setProgress(0);
			} else {
				// Maps thousandths back to milliseconds: 200000 ms × 375 / 1000 = 75000 ms.
				newposition = (mDuration * progress) / 1000L;
				String time = StringUtils.generateTime(newposition);
				if (mInstantSeeking)
					mPlayer.seekTo(newposition);
				if (mCurrentTime != null)
					mCurrentTime.setText(time + "/");
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (!mInstantSeeking)
				mPlayer.seekTo((mDuration * bar.getProgress()) / 1000L);
			// Unmutes even when no mute was applied.
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			// Restarts the refresh job, which stopped rescheduling itself while dragging.
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	});
}

/**
 * Pushes the player's position and duration into the seek bar and labels, caches the duration for
 * the drag math, and returns the position so the handler can align the next tick.
 */
private long setProgress(){
	long position, duration;
	if (mPlayer == null || mDragging)
		return 0;
	position = mPlayer.getCurrentPosition();
	duration = mPlayer.getDuration();
	if (mProgress != null) {
		if (duration > 0) {
			// The multiply happens first, in long, so no precision is lost: 45000 × 1000 / 180000
			// = 250.
			long pos = 1000L * position / duration;
			mProgress.setProgress((int) pos);
		}
		int percent = mPlayer.getBufferPercentage();
		// The buffer percentage (0–100) is scaled onto the bar's 0–1000 range.
		mProgress.setSecondaryProgress(percent * 10);
	}

	// Cached even when it is 0 or negative, and onProgressChanged then resets the bar.
	mDuration = duration;

	if (mEndTime != null)
		mEndTime.setText(StringUtils.generateTime(mDuration));
	if (mCurrentTime != null)
		mCurrentTime.setText(StringUtils.generateTime(position) + "/");

	return position;
}

public void showController() {
	show();
}

public void hideController(){
	hide();
}
public boolean isControllerShowing() {
	return mShowing;
}

/**
 * Acts only when hidden. Above API 12 it slides both bars back to translation 0 and fades the
 * button in; on older APIs it only sets visibility. It then refreshes the icon and arms the
 * auto-hide.
 */
@SuppressLint("NewApi")
private void show() {
	if (!mShowing) {
		mShowing = true;
		if (Build.VERSION.SDK_INT > 12) {
			ViewPropertyAnimator topAnimator = topController.animate().translationY(0);
			topAnimator.setInterpolator(new DecelerateInterpolator(2));
			topAnimator.setDuration(300);
			topAnimator.start();

			ViewPropertyAnimator bottomAnimator = bottomController.animate().translationY(0);
			bottomAnimator.setInterpolator(new DecelerateInterpolator(2));
			bottomAnimator.setDuration(300);
			bottomAnimator.start();

			ViewPropertyAnimator startPauseAnimator = startPause.animate().alpha(1);
			startPauseAnimator.setInterpolator(new DecelerateInterpolator(2));
			startPauseAnimator.setDuration(300);
			startPauseAnimator.start();
		} else {
			startPause.setVisibility(View.VISIBLE);
			topController.setVisibility(View.VISIBLE);
			bottomController.setVisibility(View.VISIBLE);
		}
		updatePausePlay();

		mHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, sDefaultTimeout);
	}
}
@SuppressLint("NewApi")
private void hide() {
	if (mShowing) {
		mShowing = false;
		mHandler.removeMessages(HIDE_PROGRESS);
		if (Build.VERSION.SDK_INT > 12) {
			ViewPropertyAnimator topAnimator = topController.animate().translationY(-topController.getHeight());
			topAnimator.setInterpolator(new DecelerateInterpolator(2));
			topAnimator.setDuration(300);
			topAnimator.start();

			ViewPropertyAnimator bottomAnimator = bottomController.animate().translationY(bottomController.getHeight());
			bottomAnimator.setInterpolator(new DecelerateInterpolator(2));
			bottomAnimator.setDuration(300);
			bottomAnimator.start();

			ViewPropertyAnimator startPauseAnimator = startPause.animate().alpha(0);
			startPauseAnimator.setInterpolator(new DecelerateInterpolator(2));
			startPauseAnimator.setDuration(300);
			startPauseAnimator.start();
		} else {
			startPause.setVisibility(View.INVISIBLE);
			topController.setVisibility(View.INVISIBLE);
			bottomController.setVisibility(View.INVISIBLE);
		}

	}
}

private void updatePausePlay() {
	// The icon is refreshed only while visible; show() refreshes it on the way in.
	if (!mShowing) {
		return;
	}
	if (videoView.isPlaying()) {
		startPause.setImageResource(R.drawable.mediacontroller_pause_selector);
	} else {
		startPause.setImageResource(R.drawable.mediacontroller_start_selector);
	}
}
@Override
public boolean onTouchEvent(MotionEvent event) {
	// Reacts only to ACTION_DOWN in the band between the two 50dp bars. It returns true in every
	// case, so this view takes the whole gesture.
	if(event.getAction() == MotionEvent.ACTION_DOWN&&event.getY()>dp2px(50)&&event.getY()<(this.getHeight()-dp2px(50))){
		if(!mShowing){
			show();
		}else{
			hide();
		}
	}
	return true;
}

private int dp2px(int dp){
	// Converts dp to pixels for the screen density, truncated: 50dp at density 2.0 is 100 px.
	return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
}

VideoPlayer videoView;

public VideoPlayer getVideoPlayer(){
	return videoView;
}

public boolean isPlaying() {
	return videoView.isPlaying();
}

	public void play() {
		videoView.start();
	}

	public void setVideoPath(String path) {
		// A null or empty path is ignored and the current video is kept.
		if(TextUtils.isEmpty(path)){
			return;
		}
		videoView.setVideoPath(path);
	}

	public void setVideoURI(Uri uri) {
		videoView.setVideoURI(uri);
	}

	public void pause() {
		videoView.pause();
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		videoView.setVideoLayout(layout, aspectRatio);
	}

	public void finish() {
		// Cancels the refresh job before playback stops, so no tick queries a stopped player.
		mHandler.removeMessages(SHOW_PROGRESS);
		videoView.stopPlayback();
	}

	/**
	 * Records whether the refresh job was running when the view left the window, so it can resume
	 * on reattach.
	 */
	private boolean progressLoopDetached;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (progressLoopDetached) {
			progressLoopDetached = false;
			// Removes any pending tick first, so exactly one is queued.
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Checked before the removal, because afterwards no SHOW_PROGRESS message remains.
		progressLoopDetached = mHandler.hasMessages(SHOW_PROGRESS);
		mHandler.removeMessages(SHOW_PROGRESS);
		super.onDetachedFromWindow();
	}

	public long getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	public void seekTo(long msec) {
		videoView.seekTo(msec);
	}
	
	public void setTitle(String title){
		// A null title is ignored and the previous text stays.
		if(name!=null&&title!=null){
			name.setText(title);
		}
	}
	
	public void setSpeedText(String s){
		if(speed!=null&&s!=null){
			speed.setText(s);
		}
	}
	
	public void setTitleTextSize(int sp){
		if(name!=null){
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All key events are handed to the VideoPlayer.
		return videoView.onKeyDown(keyCode, event);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		videoView.setOnCompletionListener(onCompletionListener);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		// Stored rather than passed on; the listener bound in bindEvent calls it after the overlay
		// is shown and the refresh job has started.
		this.onPreparedListener = onPreparedListener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
		videoView.setOnErrorListener(onErrorListener);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
		videoView.setOnInfoListener(onInfoListener);
	}
	
	public void setOnBackPressedListener(OnBackPressedListener l){
		onBackPressedListener = l;
	}
}
