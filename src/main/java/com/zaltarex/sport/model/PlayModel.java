/*
 * Runs a workout playlist of video segments and timed rest images, introduced by guide voice
 * clips, and shows elapsed time, progress and estimated calories as it goes. Callers fill the list
 * with addVideo and addDelay, set the music and guide players, then call prepare to load the first
 * video paused or play to start after an intro. Each element ends in onCompletion or
 * onCountDownFinish, which add its time to completeDuration and start the next; after the last one
 * a Sport record is saved and the list is reloaded. index always points one past the element in
 * use, so callbacks read videoList.get(index - 1).
 */
package com.zaltarex.sport.model;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.media.MusicPlayer;
import com.zaltarex.sport.CourseStartActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.Motion;
import com.zaltarex.sport.bean.Movement;
import com.zaltarex.sport.bean.PlayVoice;
import com.zaltarex.sport.bean.Playable;
import com.zaltarex.sport.bean.PlayableDealay;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.ColorProgressBar;
import com.zaltarex.view.VideoController;
import com.zaltarex.view.VideoDelayView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoPlayer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PlayModel implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, VideoPlayer.OnProgressUpdateListener,VideoDelayView.OnCountDownFinishListener,VideoDelayView.OnCountDownListener,View.OnClickListener{
	private CourseStartActivity activity;
	private VideoPlayer videoPlayer;
	private VideoController videoController;
	private ColorProgressBar progressBar;
	/**
	 * One entry per addVideo or addDelay call; an entry may wrap several motions or movements, and
	 * rest entries are PlayableDealay.
	 */
	private ArrayList<Playable> videoList = new ArrayList<Playable>();
	private ArrayList<PlayVoice> voiceList = new ArrayList<PlayVoice>();
	private MusicPlayer musicPlayer,guidePlayer;
	/**
	 * Position in ms applied on the next load or resume; set by onPause and restore, and reset to
	 * 0 after play or prepare seeks to it.
	 */
	private long currentPosition = 0;
	private VideoDelayView delayView;//control video display
	private TextView currentTimeText,endTimeText,completeText;
	private Button startPauseButton;
	
	private static final int STATE_IDLE = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	/**
	 * PLAYING and PAUSED mean a session is under way, which isUnsaved and finish check for.
	 */
	private int currentState = STATE_IDLE;
	
	/**
	 * Post-increment cursor: after play(i) or prepare(i) it holds i + 1.
	 */
	private int index = 0;
	/**
	 * duration is the sum of every element's getTime in ms; completeDuration is the time of the
	 * elements already finished.
	 */
	private long duration = 0,completeDuration = 0;
	/**
	 * Updated only in onProgressUpdate; finish saves this value for an unfinished session.
	 */
	private float currentCalorie = 0;
	private File cacheDir;//from obb's cache dir 
	
	//set sound
	boolean checkVoice = false;
	/**
	 * With checkVoice, lets onProgressUpdate mute the video once, when progress passes the
	 * element's getDuration.
	 */
	private long currentDuration = 0;
	/**
	 * Applied whenever an element is loaded, so setVolume affects the next element rather than the
	 * one playing.
	 */
	float videoVolume = 0;// video's volume, 0 is mute
	
	public PlayModel(CourseStartActivity context,VideoPlayer videoPlayer,VideoController videoController,ColorProgressBar progressBar,VideoDelayView image,TextView currentTimeText,TextView endTimeText,TextView completeText,Button startPauseButton){
		this.activity = context;
		this.videoPlayer = videoPlayer;
		this.videoController = videoController;
		this.progressBar = progressBar;
		this.delayView = image;
		this.currentTimeText = currentTimeText;
		this.endTimeText = endTimeText;
		this.completeText = completeText;
		this.startPauseButton = startPauseButton;
		
		this.videoPlayer.setOnCompletionListener(this);
		this.videoPlayer.setOnErrorListener(this);
		this.videoPlayer.setOnProgressUpdateListener(this);
		delayView.setOnCountDownFinishListener(this);
		delayView.setOnCountDownListener(this);
		
		// Cache folder: a "cache" subfolder of the OBB dir, or the external cache dir when there
		// is no OBB dir, or the internal cache dir when both are null, so cacheDir is never null
		// after construction.
		cacheDir = activity.getObbDir();
		if(cacheDir == null){
			cacheDir = activity.getExternalCacheDir();
		}else{
			cacheDir = new File(cacheDir,"cache");
		}
		if(cacheDir!=null && !cacheDir.exists()){
			cacheDir.mkdir();
		}
		cacheDir = cacheDir == null ? activity.getCacheDir():cacheDir;
	}
	
	public void setMusicPlayer(MusicPlayer player){
		this.musicPlayer = player;
	}
	
	public void setGuidePlayer(MusicPlayer player){
		this.guidePlayer = player;
	}
	
	public void addVoice(int voiceId,int length){
		PlayVoice voice = new PlayVoice(voiceId,length);
		this.voiceList.add(voice);
	}
	
	/**
	 * Every addVideo overload skips null or empty input and otherwise appends exactly one
	 * Playable, so items passed together play as one element.
	 */
	public void addVideo(Motion... motions){
		if(motions != null && motions.length > 0){
			Playable p = new Playable();
			p.addVideo(motions);
			this.videoList.add(p);
		}
	}
	
	public void addVideo(Motion motion){
		if(motion != null){
			Playable p = new Playable();
			p.addVideo(motion);
			this.videoList.add(p);
		}
	}
	
	public void addVideo(Movement... movements){
		if(movements!=null && movements.length > 0){
			Playable p = new Playable();
			p.addVideo(movements);
			this.videoList.add(p);
		}
	}
	
	public void addVideo(ArrayList<Movement> movements){
		if(movements != null && movements.size() > 0){
			Playable p = new Playable();
			p.addVideo(movements);
			this.videoList.add(p);
		}
	}
	
	public void addVideo(Movement movement){
		if(movement != null){
			Playable p = new Playable();
			p.addVideo(movement);
			videoList.add(p);
		}
	}
	
	public void addDelay(int time, String path){
		// Zero or negative times are skipped; path names the image shown during the rest.
		if(time > 0){
			Playable delay = new PlayableDealay(time,path);
			this.videoList.add(delay);
		}
	}
	
	/**
	 * Example: two videos of 30000 and a rest of 10000 give 70000, shown as "01:10".
	 */
	private int getDuration(){
		int count = 0;
		if(videoList != null && videoList.size() > 0){
			for(int i=0,len=videoList.size();i<len;i++){
				count += videoList.get(i).getTime();
			}
			return count;
		}else{
			return count;
		}
	}
	
	public boolean isEmpty(){
		return videoList == null || videoList.size() == 0;
	}
	
	public void play(){
		// Recomputed because elements may have been added since the last call; guide clips 1 and 2
		// play first, and element 0 starts only in their completion callback.
		this.duration = getDuration();
		endTimeText.setText(PlayModel.generateTime(duration));
		
		final ArrayList<Integer>  list= new ArrayList<Integer>(2);
		list.add(1);
		list.add(2);
		guidePlayer.play(list,new MusicPlayer.OnCompleteListener() {
			
			@Override
			public void onComplete(int voiceId) {
				play(0);
			}
		});
	}
	
	private void play(int index){
		// An empty list or out-of-range index does nothing.
		if(videoList != null && videoList.size() > 0 && index >= 0 && index<videoList.size()){
			if(index == 0){
				progressBar.setProgress(0);
			}
			this.index = index;
			// The cursor advances here, so from now on index - 1 is p.
			final Playable p = videoList.get(this.index++);//the playable element maybe is instanceof PlayableDealay,the element is valid
			if(p instanceof PlayableDealay){
				playDelay(p);
			}else{
				
				if(cacheDir != null && !cacheDir.exists()){
					cacheDir.mkdir();
				}
				checkVoice = true;
				currentDuration = p.getDuration();
				videoPlayer.setVideoUri(videoList.get(this.index-1).getDataSource(),cacheDir.getAbsolutePath());
				videoPlayer.setVolume(videoVolume, videoVolume);
				// Loaded paused; it starts only after guide clip 3 finishes, which is when the
				// state becomes PLAYING.
				videoPlayer.pause();
				// A position saved by onPause or restore is applied once, then cleared so the
				// following element starts at 0.
				if(currentPosition != 0){
					videoPlayer.seekTo(currentPosition);
					currentPosition=0;
				}
				guidePlayer.play(3, new MusicPlayer.OnCompleteListener() {
					
					@Override
					public void onComplete(int voiceId) {
						currentState = STATE_PLAYING;
						videoPlayer.start();
					}
				});
			}
		}
	}
	
	/**
	 * Shows the rest image, plays guide clip 6, then counts down getTime()/1000 whole seconds,
	 * e.g. 10000 gives 10 and 1500 gives 1; progress arrives in onCountDown and the end in
	 * onCountDownFinish.
	 */
	private void playDelay(final Playable p){
		if(p != null){
			delayView.setVisibility(View.VISIBLE);
			Glide.with(activity).load(p.getPath()).into(delayView);
			guidePlayer.play(6, new MusicPlayer.OnCompleteListener() {
				
				@Override
				public void onComplete(int voiceId) {
					delayView.startCountDown(p.getTime()/1000);
				}
			});
		}
	}
	
	/**
	 * Resets to IDLE and loads the first video without starting it; onCompletion calls it so the
	 * start button can run the session again.
	 */
	public void prepare(){
		this.duration = getDuration();
		endTimeText.setText(PlayModel.generateTime(duration));
		currentState = STATE_IDLE;
		prepare(0);
	}
	
	private void prepare(int index){
		if(videoList != null && videoList.size() > 0 && index >= 0 && index<videoList.size()){
			if(index == 0){
				progressBar.setProgress(0);
			}
			this.index = index;
			final Playable p = videoList.get(this.index++);//the playable element maybe is instanceof PlayableDealay,the element is valid
			if(p instanceof PlayableDealay){
				// Rest elements are skipped by moving to the next index; PREPARED is set only when
				// a video is found, so an all-rest list stays IDLE.
				prepare(index+1);
			}else{
				currentState = STATE_PREPARED;
				if(cacheDir != null && !cacheDir.exists()){
					cacheDir.mkdir();
				}
				checkVoice = true;
				currentDuration = p.getDuration();
				videoPlayer.setVideoUri(videoList.get(this.index-1).getDataSource(),cacheDir.getAbsolutePath());
				videoPlayer.setVolume(videoVolume, videoVolume);
				
				if(currentPosition != 0){
					videoPlayer.seekTo(currentPosition);
					currentPosition=0;
				}
			}
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		//check if have been run to the last element in the playlist
		Playable playable = videoList.get(index-1);//the playable element must not be PlayableDelay when invoke method,the element is valid
		completeDuration += playable.getTime();
		currentDuration = 0;
		currentPosition = 0;
		
		// index already points past the finished element, so index < size means another element
		// remains.
		if(index<videoList.size()){
			play(index);
		}else{
			// Last element: saves the full session, shows the total calorie as a whole number,
			// fills the time and progress, and reloads the list through prepare for a fresh start.
			float calorie = createAndSaveSport(true);
			//set complete text,current time text,progress,
			//resume music to prepared status and set start pause view
			NumberFormat nf = NumberFormat.getInstance();//format without fraction digits
			nf.setMaximumFractionDigits(0);
			nf.setGroupingUsed(false);
			completeText.setText(nf.format(calorie));
			completeDuration = 0;
			if(duration != 0){
				currentTimeText.setText(generateTime(duration));
				progressBar.setProgress(1);//set progress to max
			}
			musicPlayer.pause();
			prepare();
			startPauseButton.setText(R.string.start_training);
			startPauseButton.setBackgroundResource(R.drawable.yellow_button_level_selector);
			activity.showCompleteDialog(calorie);
		}
	}

	@Override
	public void onCountDownFinish(boolean real) {
		// A finish with real false is ignored and the playlist stays where it is.
		if (!real) return;
		//check if have been run to the last element in the playlist
		Playable playable = videoList.get(index-1);//the finished delay element
		completeDuration += playable.getTime();
		
		if(index<videoList.size()){
			play(index);
		}else{
			onCompletion(null);
		}
		// Hidden only after the next element has been started.
		delayView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCountDown(long time) {
		// The duration guard avoids division by zero on an empty list; e.g. totalCalorie 200,
		// duration 600000 and an elapsed 150000 show 50 calories and progress 0.25.
		if(duration != 0){
			long currentComplete = completeDuration+time;
			currentTimeText.setText(PlayModel.generateTime(completeDuration+time));
			NumberFormat nf = NumberFormat.getInstance();//format without fraction digits
			nf.setMaximumFractionDigits(0);
			nf.setGroupingUsed(false);
			
			completeText.setText(nf.format(activity.totalCalorie*currentComplete*1.0f/duration));
			progressBar.setProgress(1.0f*(completeDuration+time)/duration);
		}
	}

	@Override
	public void onProgressUpdate(long time, long duration) {
		if(checkVoice && time > currentDuration){
			videoPlayer.setVolume(0, 0);
			checkVoice = false;
		}
		if(this.duration != 0){
			long currentComplete = completeDuration+time;
			currentTimeText.setText(PlayModel.generateTime(currentComplete));
			
			NumberFormat nf = NumberFormat.getInstance();//format without fraction digits
			nf.setMaximumFractionDigits(0);
			nf.setGroupingUsed(false);
			this.currentCalorie = activity.totalCalorie*currentComplete*1.0f/this.duration;
			completeText.setText(nf.format(this.currentCalorie));
			progressBar.setProgress(1.0f * currentComplete /this.duration);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch(what){
		default:
			break;
		}
		// Returns true for every error code, reporting it as handled; nothing else is done.
		return true;
	}
	
	public void onSaveInstanceState(Bundle bundle){
		bundle.putLong("currentPosition", currentPosition);
		bundle.putInt("currentState", currentState);
		bundle.putLong("duration", duration);
		bundle.putLong("completeDuration", completeDuration);
		bundle.putParcelableArrayList("videoList", videoList);
		bundle.putString("cacheDir", cacheDir.getAbsolutePath());
		// Saved as the element in use; onRestoreInstanceState adds the 1 back, and a missing key
		// restores to 0.
		bundle.putInt("index", index - 1);//index is post,so minus 1
	}
	
	public void onRestoreInstanceState(Bundle bundle){
		if(bundle != null){
			currentPosition = bundle.getLong("currentPosition", -1);
			currentState = bundle.getInt("currentState", STATE_IDLE);
			duration = bundle.getLong("duration", 0);
			completeDuration = bundle.getLong("completeDuration", 0);
			// The list travels in the bundle, so its elements must be Parcelable.
			videoList = bundle.getParcelableArrayList("videoList");
			String cache = bundle.getString("cacheDir", null);
			if(cache != null){
				cacheDir = new File(cache);
			}
			index = bundle.getInt("index", -1) + 1;//saved index is minus 1,restore to post index
		}
	}
	
	public void onDestroy(){
		
	}
	
	public void onPause(){
		if(videoPlayer != null){
			currentPosition = videoPlayer.getCurrentPosition();
			// A negative position is clamped to 0 so onResume never seeks before the start.
			if(currentPosition < 0){
				currentPosition = 0;
			}
			if(musicPlayer != null){
				musicPlayer.pause();
			}
		}
	}
	
	public void onResume(){
		if(videoPlayer != null){
			// Seeks to the position kept by onPause; a session that was playing restarts video and
			// music, otherwise the last frame is shown in delayView as a still.
			videoPlayer.seekTo(currentPosition);
			videoPlayer.resume();
			if(currentState == STATE_PLAYING){
				delayView.setImageBitmap(null);
				videoPlayer.start();
				musicPlayer.start();
			}else{
				Bitmap bitmap = videoPlayer.getLastFrame();
				if(bitmap != null){
					delayView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.controller_screen_full:
			// Toggles between portrait and landscape from the current orientation.
			if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.controller_start_pause:
			// Start and pause act only once setMusicPlayer has been called.
			if(musicPlayer != null){
				if(videoPlayer.isPlaying()){
					currentState = STATE_PAUSED;
					videoPlayer.pause();
					musicPlayer.pause();
				}else{
					// index - 1 == 0 means the first element is loaded, e.g. after prepare, so
					// intro clips 1 and 2 play first; the button stays disabled until they finish
					// so a second tap cannot queue another start.
					if(index-1 == 0){
						startPauseButton.setClickable(false);
						
						final ArrayList<Integer>  list= new ArrayList<Integer>(2);
						list.add(1);
						list.add(2);
						guidePlayer.play(list,new MusicPlayer.OnCompleteListener() {
							
							@Override
							public void onComplete(int voiceId) {
								currentState = STATE_PLAYING;
								startPauseButton.setClickable(true);
								delayView.setImageBitmap(null);
								videoController.hide();
								videoPlayer.start();
								musicPlayer.start();
							}
						});
					}else{
						currentState = STATE_PLAYING;
						delayView.setImageBitmap(null);
						videoPlayer.start();
						musicPlayer.start();
					}
				}
			}
			break;
		}
	}
	
	public boolean isUnsaved(){
		// True while PLAYING or PAUSED, i.e. a session has started and was not finished or reset.
		return currentState != STATE_IDLE && currentState != STATE_PREPARED;
	}
	
	public void finish(){
		if(currentState != STATE_IDLE && currentState != STATE_PREPARED){
			createAndSaveSport(false);
		}
	}
	
	/**
	 * A complete session uses the whole duration and totalCalorie, otherwise only the time of
	 * finished elements and currentCalorie; ms become minutes, e.g. 90000 gives 1.5. A record is
	 * saved only with a user, a positive calorie and a course, yet the calorie is returned in
	 * every case.
	 */
	public float createAndSaveSport(boolean complete){
		User user = ZKApplication.getUser_2();
		float exerciseTime = 0;
		float calorie = 0;
		if(complete){
			exerciseTime = (float)duration/1000/60;
			calorie = activity.totalCalorie;
		}else{
			exerciseTime = (float)completeDuration/1000/60;
			calorie = currentCalorie;
		}
		
		if(user != null && calorie > 0){
			Course course = activity.course;
			if(course!=null){
				Sport sport = SportFactory.create(user.userId, 20, course.id, course.name, exerciseTime, calorie, course.calorie);
				SportSaveHelper.saveAsync(activity, sport);
			}
		}
		return calorie;
	}
	
	/**
	 * Truncates to whole seconds and drops the hour field under one hour: 65000 gives "01:05",
	 * 3725000 gives "01:02:05".
	 */
	public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        
        if(hours > 0){
        	return String.format(Locale.getDefault(),"%02d:%02d:%02d",hours,minutes,seconds);
        }else{
        	return String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds);
        }
    }
	
	public void setVolume(float volume){
		videoVolume = volume;
	}
}
