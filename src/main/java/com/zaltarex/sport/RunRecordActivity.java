/*
 * Runs a live outdoor-run screen: afterViews starts GPS location on a RunningRecord bound to the
 * map view, and the record's per-second callback refreshes the time, distance and speed fields
 * through the main-thread handler. The pause button drives the record by its status: a four-second
 * countdown starts it, then later presses pause and resume it, each with a sound. A background
 * thread polls the location type every second to update the GPS indicator. Finishing either closes
 * at once or, after a run has begun, shows a calorie dialog that can save the run as a Sport
 * before closing.
 */
package com.zaltarex.sport;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportFactory;
import com.zaltarex.utils.ImageUtil;
import com.zaltarex.utils.running.GpsPathMapView;
import com.zaltarex.utils.running.Point;
import com.zaltarex.utils.running.Running;
import com.zaltarex.utils.running.RunningData;
import com.zaltarex.utils.running.RunningRecord;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.widget.RunRecordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_run_record)
public class RunRecordActivity extends BaseActivity {

	@ViewById(R.id.topbar)
	protected FrameLayout topBar;
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;
    @ViewById(R.id.mapview)
    protected GpsPathMapView mapView;
    @ViewById(R.id.time)
    protected TextView time;
    @ViewById(R.id.distance)
    protected TextView distance;
    @ViewById(R.id.speed)
    protected TextView speed;
    @ViewById(R.id.gps_notice)
    protected TextView gpsNotice;
    @ViewById(R.id.gps_sign)
    protected ImageView gpsSign;
    @ViewById(R.id.gpsWrapper)
    protected LinearLayout gpsWrapper;
    @ViewById(R.id.pause)
    protected Button pause;
    @ViewById(R.id.map_layout)
    protected RelativeLayout mapLayout;
    @ViewById(R.id.pause_layout)
    protected RelativeLayout pauseLayout;
    @ViewById(R.id.map_bottom_layout)
    protected LinearLayout mapBottomLayout;
    @ViewById(R.id.mapscale)
    protected ImageView mapScale;
    @ViewById(R.id.rl_lock)
    protected RelativeLayout rlLock;
    @ViewById(R.id.ll_unlock)
    protected LinearLayout llUnlock;
    @ViewById(R.id.rl_readytimelayout)
    protected RelativeLayout readyTimeLayout;
    @ViewById(R.id.tv_readytime)
    protected TextView readyTimeTv;
    @ViewById(R.id.rl_camera)
    protected RelativeLayout rlCamera;
    
	/**
	 * Created in afterViews on the main thread; the GPS thread, the record's second callback and
	 * setGpsSignNum all post their view updates through it.
	 */
	private Handler handler;
	
    /**
     * Target file for the camera photo; it is written to saved state and restored in onCreate, so
     * it survives the activity being recreated while the camera app is in front.
     */
    private File imageFile;
    
    private ValueAnimator noticeAnimator;
	
    private RunningRecord record;
    
    private boolean isGpsSearch = true;
    
    /**
     * Started in afterViews only after handler and record exist, because run() uses both; each
     * pass sleeps one second before reading the location type.
     */
    private Thread gpsSignRefreshThread = new Thread() {
		@Override
		public void run() {
			// onDestroy clears this flag, so the loop ends within about one second of the activity
			// being destroyed.
			while(isGpsSignRefreshThreadRunning){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// 61: location fixed by GPS
				if(record.getLocationType() == 61){
					isGpsSearch = false;
				}else{
					isGpsSearch = true;
				}
				
				// Views may only be touched on the main thread, so hiding the notice is posted
				// instead of done here.
				if(!isGpsSearch){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							gpsNotice.setVisibility(View.INVISIBLE);
						}
					});
					setGpsSignNum(2);
				}
			}
		}
	};
	
	/**
	 * Read by the thread's loop when it runs, which is after this initializer has set it to true.
	 */
	private boolean isGpsSignRefreshThreadRunning = true;
	
	private boolean isMapFullScreen = false;
	
	/**
	 * Set by the map resize animator's start and end callbacks; while true, clickMapScale ignores
	 * clicks so two resize animations never overlap.
	 */
	private boolean isAnimationRunning = false;
	
	/**
	 * Positions saved when the map enters full screen; the reverse animation moves both layouts
	 * back to these values.
	 */
	private float mapLayoutY, pauseLayoutY;
	
	/**
	 * Holds the live activity from onCreate until onDestroy so the static isRunning can report
	 * whether a run screen exists.
	 */
	private static RunRecordActivity instance;

	/**
	 * Set when the countdown animation starts and not cleared in this class, so showReadyAnimator
	 * runs its countdown at most once per activity.
	 */
	private boolean isplay = false;
	
	/**
	 * The one sound player in use; each new sound releases the previous player first so only one
	 * is held.
	 */
	MediaPlayer player = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Restores the photo path saved by onSaveInstanceState, so onActivityResult can still hand
		// the file on after recreation.
		if(savedInstanceState != null && savedInstanceState.getString("imageFile") != null){
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(imageFile != null){
			outState.putString("imageFile", imageFile.getAbsolutePath());
		}
	}

	@AfterViews
	protected void afterViews(){
        topbarText.setText(R.string.title_run_record);
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back, topbarRight, R.drawable.d_icon_record);
        
        handler = new Handler();
        
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
        time.setTypeface(typeFace);
        distance.setTypeface(typeFace);
        speed.setTypeface(typeFace);
       
        // The record gets the map view before startLocation so location updates can be drawn on
        // it.
        record = new RunningRecord(getApplicationContext());
        record.setMapView(mapView);
        
        record.startLocation();
        
        // Centres the map on the last known position right away, before the record delivers its
        // own fixes; with no known location the map is left as is.
        LocationManager.LocationEvent location = LocationManager.getLocation();
        if(location != null){
            mapView.setPointNow(new Point(location.getLongitude(), location.getLatitude(), System.currentTimeMillis()));
            mapView.notifyDataChanged();
        }
        
        // Only minutes and seconds are formatted, so the shown time wraps every hour; for example,
        // 125 s shows "02:05" and 3725 s also shows "02:05".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        
        record.setOnSecondRunListener(new RunningRecord.OnSecondRunListener() {
			
			@Override
			public void onSecondRun(final long second) {
				// The callback may arrive off the main thread, so all three text updates are
				// posted.
				handler.post(new Runnable() {
					@Override
					public void run() {
						time.setText(""+dateFormat.format(new Date(second*1000)));
						// Distance is divided by 1000 and printed with one decimal, so 2345 m
						// shows as "2.3".
						double distanceKm = record.getTotleDistance()/1000.0;
						distance.setText(String.format("%.1f", distanceKm));
						double speedData = record.getSpeed();
						// A speed below 0.1 shows the fixed placeholder instead of a number.
						if(speedData >= 0.1){
							speed.setText(String.format("%.1f", speedData));
						}else{
							speed.setText("00:00");
						}
					}
				});
			}
		});
        
        gpsSignRefreshThread.start();
        // The lock and unlock areas both toggle the full-screen map exactly like the scale button;
        // the view argument is not used by clickMapScale.
        rlLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickMapScale(null);
			}
		});
        llUnlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickMapScale(null);
			}
		});
        setNoticeAnimation();
	}
	
	private void finishRuning(){
		// Status 0 means recording has not started, so there is nothing to save and the screen
		// just closes.
		if (record.getStatus() == 0){
			finish();
		}else{
			// Calories equal distance times the user's weight divided by 800; for example, 4000 m
			// at weight 60 gives 4000 * 60 / 800 = 300.0, shown as "300.0".
			double kcal = record.getRunningData().getTotleDistance() * ZKApplication.getUser_2().weight.floatValue() /800.0;
			RunRecordDialog dialog = new RunRecordDialog(this, String.format("%.1f", kcal), new RunRecordDialog.OnSureListener() {
				
				@Override
				public void onSure(Dialog dialog) {
					// A Sport is saved only when the first running segment holds at least one
					// point and a user is present; the screen closes on confirm either way.
					if(record.getRunningData().getRunnings().size()>0 && record.getRunningData().getRunnings().get(0).getPoints().size()>0){
						User user = ZKApplication.getUser_2();
						if(user != null){
							Sport sport = null;
							
							RunningData data = record.getRunningData();
							String runnings = new Gson().toJson(data);
							
							// Type 4 with duration in minutes and distance in km; for example,
							// 1800 s and 5000 m give 30.0 and 5.0, and the full RunningData is
							// stored as JSON.
							sport = SportFactory.create(user.userId, 4, 
			        				data.getTotleSeconds() * 1.0f / 60f, (float)(data.getTotleDistance() * 1.0 / 1000), "km", (float)kcal, runnings);
					    	SportCenter.getInstance(RunRecordActivity.this).addSport(sport);
						}
					}
					finish();
				}
			});
			dialog.show();
		}
	}
	
	@Click(R.id.back)
	protected void clickBack(View view){
		finishRuning();
	}
	
	@Click(R.id.rl_camera)
	protected void camera(View view){
		openCamera();
	}
	
	private void openCamera(){
		imageFile = ImageUtil.getOutputMediaFile(this, "temp_image");

        Uri fileUri = ImageUtil.getOutputMediaFileUri(this, imageFile);
        
        // A null Uri means no storage is available for the photo, so a notice is shown and the
        // camera is not launched.
        if(fileUri == null){
        	NoticeDialog notice = new NoticeDialog(this,getString(R.string.media_unmounted),R.style.DialogFloatingWithWhiteCornerBackground);
            notice.show();
        	return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name 
        // 1213 is the request code that onActivityResult matches to handle the photo.
        startActivityForResult(intent, 1213);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1213 ){
			// On success the saved photo path goes to PublishedActivity with empty text; on cancel
			// or failure the path is dropped.
			if(resultCode == RESULT_OK){
		        Intent intent = new Intent(this,PublishedActivity.class);
		    	intent.putExtra("file", imageFile.getAbsolutePath());
		        intent.putExtra("text", "");
		        startActivity(intent);
			}else {
				imageFile = null;
			}
		} 
	}
	
	@Override
	public void onBackPressed() {
		// Back follows the same path as the back button, so a running record always goes through
		// the save dialog.
		finishRuning();
	}
	
	private void setNoticeAnimation(){
		// Pulses the GPS notice between 100% and 105% size, 500 ms each way, without end; the
		// reference is kept so onDestroy can cancel it.
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.05f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The pivot is the left edge at mid-height, so the text grows to the right and
				// stays vertically centred.
				gpsNotice.setPivotX(0);
				gpsNotice.setPivotY(gpsNotice.getHeight()/2);
				gpsNotice.setScaleX(value);
				gpsNotice.setScaleY(value);
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setDuration(500);
		animator.start();
		noticeAnimator = animator;
	}
	
	@Click(R.id.mapscale)
	protected void clickMapScale(View view){
		if(!isAnimationRunning){
			gpsNotice.setVisibility(View.INVISIBLE);
			ValueAnimator animator;
			// The animated value runs 0 to 100 when entering full screen and 100 to 0 when
			// leaving, so each frame below places views by percent; for example, at 50 a 48 px top
			// bar sits at y = -24.
			if(isMapFullScreen){
				animator = ValueAnimator.ofInt(100, 0);
				mapScale.setImageResource(R.drawable.d_map_scale_out);
				llUnlock.setVisibility(View.INVISIBLE);
			}else{
				// Starting positions are captured only when entering, so leaving returns the
				// layouts to where they were before full screen.
				pauseLayoutY = pauseLayout.getY();
				mapLayoutY = mapLayout.getY();
				animator = ValueAnimator.ofInt(0, 100);
				mapScale.setImageResource(R.drawable.d_map_scale_in);
				llUnlock.setVisibility(View.VISIBLE);
			}
			
            final float gpsIconY = gpsWrapper.getY();
            
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer)animation.getAnimatedValue();
					
					topBar.setY(-topBar.getHeight()*value/100);
					
					int topbarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);

                    if(!isMapFullScreen){
                        topbarHeight = -topbarHeight;
                    }

                    float floatValue = isMapFullScreen?value*1.0f/100:1 - value*1f/100;

                    gpsWrapper.setY(gpsIconY - topbarHeight*floatValue);
                    
					// Both layouts shift down by the pause layout's height times value/100,
					// sliding the controls off screen while the map follows.
					pauseLayout.setY(pauseLayoutY + pauseLayout.getHeight()*value/100);
                    mapLayout.setY(mapLayoutY + pauseLayout.getHeight()*value/100);
				}

			});
			
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					isAnimationRunning = true;
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					isAnimationRunning = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			animator.setDuration(300);
			animator.start();
			isMapFullScreen = !isMapFullScreen;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the instance makes isRunning return false once the activity is gone.
		instance = null;
		record.stopRecord();
		record.onDestory();
		mapView.onDestroy();
		// Stops the GPS thread's loop and the endless notice pulse, which would otherwise keep
		// running after the activity is destroyed.
		isGpsSignRefreshThreadRunning = false;
		if(noticeAnimator != null){
			noticeAnimator.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's resume and pause forwarded to it.
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	public void setGpsSignNum(final int num){
		// Posted so it can be called from the GPS thread; values other than 0, 1 and 2 leave the
		// icon unchanged.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(gpsSign != null){
					switch (num) {
					case 0:
						gpsSign.setImageResource(R.drawable.d_gps_0);
						break;
					case 1:
						gpsSign.setImageResource(R.drawable.d_gps_1);
						break;
					case 2:
						gpsSign.setImageResource(R.drawable.d_gps_2);
						break;
					default:break;
					}
				}
			}
		});
	}
	
	private int counttotle;
    @Click(R.id.pause)
    protected void onPauseClick(View v){
    	gpsNotice.setVisibility(View.INVISIBLE);
        // Status 0 starts the countdown, 1 pauses the record and 2 resumes it; the button label
        // and sound change to match the new state.
        switch (record.getStatus()) {
        case 0:
            showReadyAnimator(4);
            break;
        case 1:
            record.pauseRecord();
            pause.setText("继    续");
            // Releasing before creating means repeated pause and resume presses never leave an
            // earlier player holding resources.
            try {
            	if(player!=null){
            		player.release();
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
            try {
            	player = MediaPlayer.create(this, R.raw.run_pause);
	            player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
        case 2:
            record.startRecord();
            pause.setText("暂    停");
            try {
            	if(player!=null){
            		player.release();
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
            try {
	            player = MediaPlayer.create(this, R.raw.run_continue);
	            player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
        }
    }
    
    private void showReadyAnimator(int count){
    	if(!isplay){
	    	counttotle = 1;
	    	readyTimeLayout.setVisibility(View.VISIBLE);
	    	
	    	// With a repeat count of count - 1, each of count runs lasts 1000 ms; with 4, the
	    	// countdown shows 1, 2, 3, then "GO" over four seconds.
	    	ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	    	// sin(pi * x) rises from 0 to 1 and back to 0, so each second the number fades in
	    	// while growing from half to full size, then shrinks and fades out.
	    	animator.setInterpolator(new TimeInterpolator() {
				
				@Override
				public float getInterpolation(float input) {
					 return (float)Math.sin(Math.PI * input); //x∈[0,1]
				}
			});
	    	animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					readyTimeTv.setScaleX(value/2 + 0.5f);
					readyTimeTv.setScaleY(value/2 + 0.5f);
					readyTimeTv.setAlpha(value);
				}
			});
	    	try {
            	if(player!=null){
            		player.release();
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	try {
	    		// The start sound is only prepared here; it plays when the countdown reaches "GO".
	    		player = MediaPlayer.create(this, R.raw.run_start);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					isplay = true;
					
					readyTimeTv.setText(""+counttotle);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					// The first run shows 1 at start; repeats raise the count to 2 and 3, and the
					// fourth run shows "GO" and plays the start sound.
					counttotle++;
					if(counttotle==4){
						readyTimeTv.setText("GO");
						try {
							player.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else
						readyTimeTv.setText(""+counttotle);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					readyTimeLayout.setVisibility(View.INVISIBLE);
					// Recording begins only after the last countdown run ends, so the countdown
					// seconds are not counted in the run.
					record.startRecord();
					pause.setText("暂    停");
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
	    	
	    	animator.setRepeatMode(ValueAnimator.RESTART);
	    	animator.setRepeatCount(count -1 );
	    	animator.setDuration(1000);
	    	animator.start();
    	}
    }
    
    @Click(2131165424)
    protected void clickRecord(){
    	Intent intent = new Intent(RunRecordActivity.this, CheckRunRecordActivity_.class);
		startActivity(intent);
    }
	
	public static boolean isRunning(){
		// True only between onCreate and onDestroy of a run screen.
		return instance != null?true:false;
	}

}
