/*
 * Wraps one Android MediaPlayer for background audio: either a looping raw resource, or one or
 * more URIs played in turn. It tracks a current state and a requested target state, so a start,
 * pause or seek asked for before preparation takes effect when onPrepared fires. The instance
 * registers itself as every player listener and forwards each event to an optional external
 * listener; on completion it advances a cyclic index through the URI list. A second mode plays
 * segments of the open track: each play variant seeks to a start offset, starts once the seek
 * lands, and a polling thread pauses when the position passes the segment end. A shared guideToken
 * counter makes each new segment, or onDestroy, stop the previous poller; the clip-complete
 * callback of play(int, ...) reaches its listener through a Handler.
 */
package com.zaltarex.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import io.vov.vitamio.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
	public static final int E_0=0;
	public static final int E_1=1;
	public static final int E_2=2;
	public static final int E_3=3;
	public static final int E_4=4;
	public static final int E_5=5;

	// Guide clip types for play(int, OnCompleteListener)
	public static final int START = 1;
	public static final int FIRST = 2;
	public static final int NEXT = 3;
	public static final int LAST = 4;
	public static final int COMPLETE = 5;
	public static final int REST = 6;
	public static final int COMEON = 7;
	
	private Uri mUri;
	private String [] mUris;
	private Map<String, String> mHeaders;
	/**
	 * Playlist walked by onCompletion, with index pointing at the entry currently open. openMusic
	 * reads its size to decide looping, so it is filled before openMusic is called.
	 */
	private ArrayList<Uri> mUriArray;
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private int mBufSize;
	/**
	 * mCurrentState is what the player is in now; mTargetState is what a caller last asked for.
	 * Keeping both lets a start requested while preparing be carried out later by onPrepared or by
	 * buffering end.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_SUSPEND = 6;
	private static final int STATE_RESUME = 7;
	private static final int STATE_SUSPEND_UNSUPPORTED = 8;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private int mCurrentBufferPercentage;
	/**
	 * Seek position in ms held while the player is not yet in a playback state. Zero means none,
	 * so a request to seek to 0 before preparation is not replayed.
	 */
	private long mSeekWhenPrepared = 0;
	private boolean mHardwareDecoder = false;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private int index;//播放序号
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	
	/**
	 * Zero is treated as unset: the next open or getVolume replaces it with the system
	 * music-stream level. An explicit setVolume(0) is therefore overwritten on the next open.
	 */
	private float maxVolume = 0f;
	private float volume = 0f;
	
	

	public MusicPlayer(Context context) {
		mContext = context;
	}
	
	/**
	 * Opens the raw resource right away, so the player exists as soon as create returns.
	 */
	private MusicPlayer(Context context,int rawId){
		mContext = context;
		this.rawId = rawId;
		openRaw(rawId);
	}

	/**
	 * Factory for the raw-resource mode; the player is already marked prepared on return unless
	 * opening failed.
	 */
	public static MusicPlayer create(Context context,int rawId) {
		MusicPlayer MusicPlayer = new MusicPlayer(context,rawId);
		return MusicPlayer;
	}

	/**
	 * Requests music-stream audio focus with no focus listener, then returns the current level
	 * over the maximum. For example, 6 of 15 gives 0.4, a value in the 0..1 range that
	 * MediaPlayer.setVolume takes.
	 */
	private float getDefaultVolume(){
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*1f/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Sets both states to error, so isInPlaybackState turns false and start, pause and seek stop
	 * touching the player. Returning true tells MediaPlayer the error was handled, so it does not
	 * follow up with onCompletion. The external listener's return value is ignored.
	 */
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		if (mOnErrorListener != null) {
			if (mOnErrorListener.onError(mp, framework_err, impl_err)) {
			}
		}
		return true;
	}

	/**
	 * Order matters: the external listener runs first, then any pending seek, then the deferred
	 * start if one was requested.
	 */
	public void onPrepared(MediaPlayer mp) {
		io.vov.vitamio.utils.Log.d("onPrepared");
		mCurrentState = STATE_PREPARED;
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(mp);
		
		long seekToPosition = mSeekWhenPrepared;
		if (seekToPosition != 0) {
			seekTo(seekToPosition);
		}
		if (mTargetState == STATE_PLAYING) {
			start();
		}
	}

	/**
	 * True once the player is prepared, that is in the prepared, playing, paused, completed or
	 * suspend/resume states. Every direct call to the player from start, pause, seek and volume
	 * goes through this check.
	 */
	protected boolean isInPlaybackState() {
		return (mMediaPlayer != null && 
				mCurrentState != STATE_ERROR && 
				mCurrentState != STATE_IDLE &&
				mCurrentState != STATE_PREPARING);
	}

	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo((int)msec);
			// Cleared so that a later onPrepared does not repeat this seek.
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * If an external info listener is set, buffering pauses and resumes are left entirely to it.
	 * Otherwise playback pauses when buffering starts, and resumes when it ends only if the target
	 * is still playing.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		io.vov.vitamio.utils.Log.d("onInfo: (%d, %d)", what, extra);
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(mp, what, extra);
		} else if (mMediaPlayer != null) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mMediaPlayer.pause();
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				if (mTargetState == STATE_PLAYING)
					start();
			}
		}
		return true;
	}
	public void onCompletion(MediaPlayer mp) {
		io.vov.vitamio.utils.Log.d("onCompletion");
		mCurrentState = STATE_PLAYBACK_COMPLETED;
		mTargetState = STATE_PLAYBACK_COMPLETED;
		if (mOnCompletionListener != null)
			mOnCompletionListener.onCompletion(mp);
		// With three entries, for example, index 2 wraps to 0 and that entry is opened.
		// startInternal only records the target here, because openMusic leaves the player
		// preparing; onPrepared then does the actual start.
		if(mUriArray!=null&&mUriArray.size()>1){
			//多个音频循环播放
			index++;
			if(index>=mUriArray.size()){
				index = 0;
			}
			openMusic(mUriArray.get(index));	
			startInternal();
		}
	}
	public void onSeekComplete(MediaPlayer mp) {
		io.vov.vitamio.utils.Log.d("onSeekComplete");
		if (mOnSeekCompleteListener != null)
			mOnSeekCompleteListener.onSeekComplete(mp);
	}

	
	/**
	 * Cached so getBufferPercentage can answer without querying the player.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mCurrentBufferPercentage = percent;
		if (mOnBufferingUpdateListener != null)
			mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
	}
	
	public int getBufferPercentage() {
		return mCurrentBufferPercentage;
	}

	
	/**
	 * MediaPlayer.create returns a player that is already prepared, so the state goes straight to
	 * prepared without waiting for onPrepared. Raw tracks always loop. A rawId of 0 or less is
	 * ignored and leaves any current player untouched.
	 */
	private void openRaw(int rawId) {
		if (rawId<=0) {
			return;
		}
		// Frees the old player first so only one native player is held; the target state is kept.
		release(false);
		try {
			mDuration = -1;
			mCurrentBufferPercentage = 0;
			
			mMediaPlayer = MediaPlayer.create(mContext, rawId);
			
			
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setLooping(true);
			if(volume==0){
				volume = getDefaultVolume();
			}
			mMediaPlayer.setVolume(volume, volume);
			mCurrentState = STATE_PREPARED;
			
		} catch (IllegalArgumentException ex) {
			io.vov.vitamio.utils.Log.e("MusicPlayer", "Unable to open content: " , ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null)
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}
	/**
	 * Replaces the current player with a new one that prepares asynchronously; the state stays
	 * preparing until onPrepared. Looping is on only when the playlist holds exactly one URI, so
	 * longer lists depend on onCompletion to move on. On IOException or IllegalArgumentException,
	 * both states become error and the external error listener gets MEDIA_ERROR_UNKNOWN.
	 */
	private void openMusic(Uri uri) {
		if (uri == null) {
			return;
		}
		release(false);
		try {
			mDuration = -1;
			mCurrentBufferPercentage = 0;
			mMediaPlayer = new MediaPlayer();
			
			
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setDataSource(mContext, uri, mHeaders);
			//多个文件不用循环播放
			if(mUriArray.size()==1){
				mMediaPlayer.setLooping(true);
			}
			mMediaPlayer.prepareAsync();
			if(volume==0){
				volume = getDefaultVolume();
			}
			mMediaPlayer.setVolume(volume, volume);
			mCurrentState = STATE_PREPARING;
		} catch (IOException ex) {
			io.vov.vitamio.utils.Log.e("Unable to open content: " + uri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null)
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			io.vov.vitamio.utils.Log.e("Unable to open content: " + uri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null)
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}
	/**
	 * Calls reset and then release to free the native player. Passing true also drops a pending
	 * play or pause request; only onDestroy does that.
	 */
	private void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (cleartargetstate) {
				mTargetState  = STATE_IDLE;
			}
		}
		
	}

	
	public void setMusicPath(String path) {
		setMusicURI(Uri.parse(path));
	}
	  
	  public void setMusicURI(Uri uri) {
		  setMusicURI(uri, null);
	  }
	  
	  /**
	   * Replaces the playlist with this single URI and opens it. The headers are kept and reused
	   * by every later openMusic call.
	   */
	  public void setMusicURI(Uri uri, Map<String, String> headers){
		  mUri = uri;
		  mHeaders = headers;
		  mSeekWhenPrepared = 0;
		  
		  if(mUriArray==null){
			  mUriArray = new ArrayList<Uri>();
		  }else{
			  mUriArray.clear();
		  }
		  mUriArray.add(uri);
		  index++;
		  openMusic(uri);
	  }
	  /**
	   * A null or empty list is ignored. The URIs are copied into the playlist and playback starts
	   * from entry 0.
	   */
	  public void setMusicUri(List<Uri> uris){
		  if(uris==null||uris.size()<=0){
			  return;
		  }
		  if(mUriArray==null){
			  mUriArray = new ArrayList<Uri>();
		  }else{
			  mUriArray.clear();
		  }
		  mUriArray.addAll(uris);
		  Uri uri = mUriArray.get(0);
		  index = 0;
		  openMusic(uri);
	  }
	  /**
	   * Same as setMusicUri, except each string is parsed into a Uri first.
	   */
	  public void setMusicPath(List<String> uris){
		  if(uris==null||uris.size()<=0){
			  return;
		  }
		  int size  = uris.size();
		  if(mUriArray==null){
			  mUriArray = new ArrayList<Uri>();
		  }else{
			  mUriArray.clear();
		  }
		  for (int i = 0; i < size; i++) {
			  mUriArray.add(Uri.parse(uris.get(i)));
		  }
		  Uri uri = mUriArray.get(0);
		  index = 0;
		  openMusic(uri);
	  }
	  
	  /**
	   * An out-of-range index is ignored. Because the target state survives the reopen, a player
	   * that was asked to play starts the chosen entry once it is prepared.
	   */
	  public void setMusicIndex(int index){
		  if(mUriArray!=null&&index>=0&&index<mUriArray.size()){
			  Uri uri = mUriArray.get(index);
			  this.index = index;
			  openMusic(uri);
		  }
	  }

	  /**
	   * Clears pauseExternal, telling a caller's resume apart from the internal starts triggered
	   * by segment seeks.
	   */
	  public void start() {
		  pauseExternal = false;
		  startInternal();
	  }

	   /**
	    * The target is recorded as playing even when the player is not ready, so onPrepared or the
	    * end of buffering starts it later.
	    */
	   private void startInternal() {
		   if (isInPlaybackState()) {
			   mMediaPlayer.start();
			   mCurrentState = STATE_PLAYING;
		   }
		   mTargetState = STATE_PLAYING;
	  }

	   
	  public void pause() {
		  pauseExternal = true;
		  pauseInternal();
	  }
	  /**
	   * True only after a caller's pause(). Segment-end pauses from the polling threads set it
	   * back to false, so callers can tell the two kinds of pause apart.
	   */
	  boolean pauseExternal = false;
	  public boolean isPauseExternal(){
		  return pauseExternal;
	  }
	  /**
	   * Pauses only if the player is actually playing, but the target is set to paused either way,
	   * which cancels a pending deferred start.
	   */
	  private void pauseInternal() {
		  if (isInPlaybackState()) {
			  if (mMediaPlayer.isPlaying()) {
				  mMediaPlayer.pause();
				  mCurrentState = STATE_PAUSED;
			  }
		  }
		  mTargetState = STATE_PAUSED;
	  }
	  
	  public float getVolume(){
		  if(volume==0){
			volume = getDefaultVolume();
		  }
		  return volume;
	  }
	  /**
	   * The stored value also applies to later opens; it reaches the current player only in a
	   * playback state.
	   */
	  public void setVolume(float v){
		  volume = v;
		  if(isInPlaybackState()){
			  mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
			  mMediaPlayer.setVolume(volume, volume);
		  }
	  }
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}
	
	private static final int NOTIFY_LISTENER = 1;
	private boolean isPlayingGuide = false;
	/**
	 * The flag is cleared when the segment-complete message is handled, and is combined with real
	 * playback so a paused player reports false.
	 */
	public boolean isPlayingGuide(){
		return isPlayingGuide && isInPlaybackState() && mMediaPlayer.isPlaying();
	}
	
	/**
	 * Receives the type that was passed to play(int, ...) once that segment has ended.
	 */
	public interface OnCompleteListener{
		 public abstract void onComplete(int type);
	}
	
	 /**
	  * Built with the no-argument Handler constructor, so it binds to the looper of the thread
	  * creating this MusicPlayer. The polling thread posts here so the listener runs on that
	  * thread rather than on the poller.
	  */
	 Handler handler = new  Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTIFY_LISTENER:
				isPlayingGuide = false;
				if(completeListener!=null){
					completeListener.onComplete(msg.arg1);
				}
				break;
			}
			
		};
	};
	
	/**
	 * Replaced by each play(int, ...) call; only the most recent listener is notified.
	 */
	private OnCompleteListener completeListener;
	int rawId = 0;
	long mDuration = 0;
	
	/**
	 * Bumping the token ends any polling thread at its next check, within about 300 ms.
	 */
	public void onDestroy() {
		guideToken++;
		release(true);
	}

	private OnCompleteListener tempListener;
	private List<Integer> playList;
	/**
	 * Plays segment types one after another. After a segment starts, its entry is removed from the
	 * head of the list, and the wrapper listener re-enters with the shorter list each time a
	 * segment ends. Example [START, NEXT]: START plays and the list becomes [NEXT]; when it ends,
	 * NEXT plays and the list becomes []; when NEXT ends, the caller's listener gets NEXT. The
	 * caller's list is modified in place, so it must be mutable.
	 */
	public void play(List<Integer> playList,OnCompleteListener listener){
		isPlayingGuide = true;
		tempListener = listener;
		this.playList = playList;
		if(this.playList!=null&&this.playList.size()>0){
			OnCompleteListener lis = new OnCompleteListener(){  
				@Override 
				public void onComplete(int type) {
					if(MusicPlayer.this.playList.size()>0){
				    	play(MusicPlayer.this.playList,tempListener);
					}else{
						isPlayingGuide = false;
						tempListener.onComplete(currentType);
					}
				}  
			}; 
			this.currentType = this.playList.get(0);
			play(currentType,lis);
			// The head is removed after play returns; the wrapper reads the list only when a later
			// handler message arrives.
			this.playList.remove(0);
		}
	}
	
	/**
	 * Type of the segment most recently started by play(List, ...), reported to the caller once
	 * the list is used up.
	 */
	private int currentType = 0;
	/**
	 * Each segment start increments this and captures the new value. A poller keeps running only
	 * while its captured token is still current, so starting another segment stops the one before.
	 * It is volatile so that pollers see the update.
	 */
	private volatile int guideToken = 0;
	/**
	 * Keeps the poller from reading the position until the seek to the segment start has landed.
	 * Otherwise the old position, which may already be past the new end, would end the segment at
	 * once.
	 */
	private volatile boolean guideSeekDone = false;
	/**
	 * Positions are milliseconds into the open track. An unknown type keeps the previous start and
	 * end values.
	 */
	public void play(final int type,OnCompleteListener listener){
		isPlayingGuide = true;
		completeListener = listener;
		switch (type) {
		case START:
			start = 0;
			end = 2000;
			break;
		case FIRST:
			start = 24500;
			end = 26200;
			break;
		case NEXT:
			start = 39500;
			end = 41000;
			break;
		case LAST:
			start = 88000;
			end = 90000;
			break;
		case COMPLETE:
			start = 5100;
			end = 8000;
			break;
		case REST:
			start = 99000;
			end = 101500;
			break;
		case COMEON:
			start = 12500;
			end = 13500;
			break;
		default:
			break;
		}
		// Pauses playback once the clip end is reached and notifies the listener
		final int token = ++guideToken;
		guideSeekDone = false;
		new Thread(){
			boolean running = true;
			// Copied when the thread is created, because end is a shared field that the next
			// segment call overwrites.
			final int clipEnd = end;
			public void run() {
				// Polling every 300 ms means playback can run up to about 300 ms past the end
				// before it is paused.
				while(running && token == guideToken){
					try {
						if(mMediaPlayer!=null && guideSeekDone){
							long position = mMediaPlayer.getCurrentPosition();
							if(position>=clipEnd){
								pauseInternal();
								pauseExternal = false;
								running = false;
								Message msg = handler.obtainMessage(NOTIFY_LISTENER);
								msg.arg1 = type;
								handler.sendMessage(msg);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.start();
		
		// Playback starts only after this seek lands. The anonymous listener replaces this
		// instance as the seek listener, so the external seek listener is not called again for
		// this player until it is reopened.
		mMediaPlayer.seekTo(start);
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				guideSeekDone = true;
				startInternal();
			}
		});
	}
	
	/**
	 * Runs the same seek, poll and pause cycle as play(int, ...), but with no listener and no
	 * change to isPlayingGuide. Types missing from the table, such as 22, return before the token
	 * changes, so a running segment keeps going.
	 */
	public void playNumber(int type){
		switch (type) {
			case 1:
				start = 129500;
				end = 130000;
				break;
			case 2:
				start = 130600;
				end = 131200;
				break;
			case 3:
				start = 131800;
				end = 132800;
				break;
			case 4:
				start = 133000;
				end = 134000;
				break;
			case 5:
				start = 134500;
				end = 135300;
				break;
			case 6:
				start = 135700;
				end = 136800;
				break;
			case 7:
				start = 137000;
				end = 138100;
				break;
			case 8:
				start = 138400;
				end = 139300;
				break;
			case 9:
				start = 139800;
				end = 140500;
				break;
			case 10:
				start = 140800;
				end = 142000;
				break;
			case 11:
				start = 142100;
				end = 143100;
				break;
			case 12:
				start = 143600;
				end = 144700;
				break;
			case 13:
				start = 144900;
				end = 146200;
				break;
			case 14:
				start = 146400;
				end = 147400;
				break;
			case 15:
				start = 147500;
				end = 149000;
				break;
			case 16:
				start = 149200;
				end = 150300;
				break;
			case 17:
				start = 150600;
				end = 152000;
				break;
			case 18:
				start = 152100;
				end = 153300;
				break;
			case 19:
				start = 153600;
				end = 154800;
				break;
			case 20:
				start = 155100;
				end = 156300;
				break;
			
			
			case 25:
				start = 162600;
				end = 164000;
				break;
			case 30:
				start = 170400;
				end = 172000;
				break;
			default:
				return;
		}
		final int token = ++guideToken;
		guideSeekDone = false;
		new Thread(){
			boolean running = true;
			final int clipEnd = end;
			public void run() {
				while(running && token == guideToken){
					try {
						if(mMediaPlayer!=null && guideSeekDone){
							long position = mMediaPlayer.getCurrentPosition();
							if(position>=clipEnd){
								pauseInternal();
								pauseExternal = false;
								running = false;
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.start();
		
		mMediaPlayer.seekTo(start);
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				guideSeekDone = true;
				startInternal();
			}
		});
	}
	
	Random random;
	public void playEncourage(){
		if(random==null){
			random = new Random();
		}
		// nextInt(6) yields 0 through 5, so exactly one of the six segments below is chosen.
		int number = random.nextInt(6);
		switch (number) {
		case 0:
			start = 13000;
			end = 14010;
			break;
		case 1:
			start = 14100;
			end = 15120;
			break;
		case 2:
			start = 15800;
			end = 16600;
			break;
		case 3:
			start = 20000;
			end = 21050;
			break;
		case 4:
			start = 21600;
			end = 22140;
			break;
		case 5:
			start = 22600;
			end = 24130;
			break;
		default:
			return;
		}
		final int token = ++guideToken;
		guideSeekDone = false;
		new Thread(){
			boolean running = true;
			final int clipEnd = end;
			public void run() {
				while(running && token == guideToken){
					try {
						if(mMediaPlayer!=null && guideSeekDone){
							long position = mMediaPlayer.getCurrentPosition();
							if(position>=clipEnd){
								pauseInternal();
								pauseExternal = false;
								running = false;
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.start();
		
		mMediaPlayer.seekTo(start);
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				guideSeekDone = true;
				startInternal();
			}
		});
	}
	
	
	/**
	 * Plays the track from the start once the seek lands. The completion listener is replaced so
	 * the track only pauses at its end, which also stops this instance's own onCompletion (the
	 * playlist advance and the external listener) for this player. guideToken is not changed here.
	 */
	public void playCountdown(){
		mMediaPlayer.seekTo(0);
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				startInternal();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override 
			public void onCompletion(MediaPlayer mp) {
				pauseInternal();
			}
		});
	}
	/**
	 * Shared segment bounds in ms, written by the play methods. Pollers copy end when they are
	 * created, and seekTo reads start straight away.
	 */
	int start = 0;
	int end = 0;
}
