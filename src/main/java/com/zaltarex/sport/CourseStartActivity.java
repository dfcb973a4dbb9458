/*
 * Android screen that runs one training course: it shows the course cover, gym name and up to five
 * questions, then plays the course video through a CourseVideoPlayer. On creation it asks the
 * server for the course's resources and hands them, with any music entries, to CourseDownloader.
 * If they are not yet local, it waits for local broadcasts of download progress and completion.
 * prepare() then loads the stored resources into the player and enables the start button, which
 * switches to a landscape full-screen layout. A static instance lets other code ask whether such a
 * screen is alive, and the completion dialog can take a photo and pass it to PublishedActivity.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltarex.dialog.AlertDialogFragment;
import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.downloadmanager.CourseDownloader;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.CourseAction;
import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseQuestion;
import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.dao.CourseResourcesDao;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.model.CourseVideoPlayer;
import com.zaltarex.utils.ImageUtil;
import com.zaltarex.view.ColorProgressBar;
import com.zaltarex.view.VideoController;
import com.zaltarex.view.VideoDelayView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_course_begin_vitamio)
public class CourseStartActivity extends BaseActivity {

	@ViewById(R.id.topbar)
	protected FrameLayout topbar;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.wrapper)
	protected ScrollView wrapper;

	@ViewById(R.id.image)
	protected VideoDelayView image;

	@ViewById(R.id.videoContainer)
	protected FrameLayout videoContainer;

	@ViewById(R.id.videoPlayer)
	protected VideoPlayer videoPlayer;

	@ViewById(R.id.videoController)
	protected VideoController videoController;

	/**
	 * 开始和暂停。
	 */
	@ViewById(R.id.startTraining)
	protected Button startTraining;

	/**
	 * 运动进度。
	 */
	@ViewById(R.id.progress)
	protected ColorProgressBar progress;

	@ViewById(R.id.bottomButtons)
	protected FrameLayout bottomButtons;

	@ViewById(R.id.moreQuestion)
	protected Button moreQuestion;

	@ViewById(R.id.target)
	protected TextView target;

	@ViewById(R.id.label)
	protected TextView label;

	@ViewById(R.id.complete)
	protected TextView complete;

	@ViewById(R.id.starttime)
	protected TextView starttime;

	@ViewById(R.id.endtime)
	protected TextView endtime;

	@ViewById(R.id.seekbar)
	protected SeekBar seekbar;

	/**
	 * Portrait height of the video strip, computed once in afterViews() and reused whenever the
	 * device rotates back to portrait.
	 */
	protected int height;

	/**
	 * Camera output file created by openCamera(); it is written to and read from the saved state
	 * under "imageFile" so the path can still be read in onActivityResult after the activity is
	 * recreated.
	 */
	private File imageFile;

	/**
	 * Created in afterViews() or, if missing, in onRestoreInstanceState(); lifecycle events
	 * (pause, resume, save, restore, destroy) are forwarded to it.
	 */
	protected CourseVideoPlayer coursePlayer;

	@ViewById(R.id.owner)
	protected RelativeLayout owner;

	@ViewById(R.id.name)
	protected TextView name;

	/**
	 * Required: afterViews() finishes the activity when it is null, and most click handlers check
	 * it before acting.
	 */
	@Extra
	public Course course;

	/**
	 * Shown by setQuestion(); question() reads it by position, so its order must match the order
	 * of the question1 to question5 views.
	 */
	@Extra
	protected ArrayList<CourseQuestion> questions;

	@ViewById(R.id.question1)
	protected TextView question1;

	@ViewById(R.id.question2)
	protected TextView question2;

	@ViewById(R.id.question3)
	protected TextView question3;

	@ViewById(R.id.question4)
	protected TextView question4;

	@ViewById(R.id.question5)
	protected TextView question5;

	@ViewById(R.id.askcoach)
	protected TextView askcoach;

	/**
	 * Created lazily on the first detail request and kept for later calls.
	 */
	private CourseAction action;

	public float totalCalorie;

	/**
	 * Resources read back from the local database in prepare() after download, keyed by the course
	 * id.
	 */
	protected List<CourseResources> courseResources;

	/**
	 * Set in onCreate and cleared in onDestroy; isStart() reports whether it is non-null.
	 */
	private static CourseStartActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Keeps the screen awake for the whole time this activity's window is shown, so a long
		// workout video is not interrupted by the display timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registered here rather than in afterViews() so it is active before the detail request
		// starts a download; onDestroy unregisters it.
		registerReceiver();
	}

	@SuppressLint("NewApi")
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_course_start);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back, topbarRight, R.drawable.music_setting);
		videoController.setProgressVisible(false);
		ViewUtils.setDrawableLeft(askcoach, R.drawable.edit_icon, 14);

		// When the system bars come back (the FULLSCREEN bit is cleared) while in landscape, they
		// are hidden again, keeping playback full screen.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						hideSystemUI();
					}
				}
			}
		});

		// The shorter screen side is used so the portrait height is the same whichever way the
		// device is held, e.g. a 1080x1920 display gives 1080 * 9 / 16 = 607 pixels in integer
		// division.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int minWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
		height = minWidth * 9 / 16;
		// The activity can be created in either orientation, so the starting layout is chosen here
		// the same way onConfigurationChanged() chooses it later.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
			wrapper.setVisibility(View.GONE);
			topbar.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoContainer.setLayoutParams(lp);
			lp = videoPlayer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(lp);
		} else {
			wrapper.setVisibility(View.VISIBLE);
			topbar.setVisibility(View.VISIBLE);
			bottomButtons.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams p = videoContainer.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			p.height = height;
			videoContainer.setLayoutParams(p);
			ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(lp);
		}

		// The player receives every view it updates (progress, timing labels, target, start
		// button), and controller clicks are routed to it.
		coursePlayer = new CourseVideoPlayer(this, videoPlayer, videoController, progress, image, starttime, endtime, complete, target,
				startTraining);

		videoController.setOnClickListener(coursePlayer);

		if (questions != null && questions.size() > 0) {
			setQuestion(questions);
		}

		// Stays disabled until prepare() confirms the player has resources.
		startTraining.setEnabled(false);
		if (course != null)
			name.setText(course.gymName);

		// When this returns false, setup stops here: no detail request is made and the start
		// button stays disabled.
		if (!LibsChecker.checkVitamioLibs(this, false))
			return;

		if (course != null) {
			topbarText.setText(course.name);
			Glide.with(this).load(Urls.DOWNLOAD_IMG + course.cover).into(image);
			image.setVisibility(View.VISIBLE);
			// Starts the resource fetch that ends in prepare() or in a download wait.
			getCouseDetail();
		} else {
			finish();
		}
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// If the player reports unsaved progress, the user must confirm; on confirm the player is
		// finished and the base back behaviour is called directly, so this override does not ask
		// again.
		if (coursePlayer.isUnsaved()) {
			final AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.notice), getString(R.string.course_finish));
			dialog.setOnConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (coursePlayer != null) {
						coursePlayer.finish();
					}
					CourseStartActivity.super.onBackPressed();
				}
			});
			dialog.show(getSupportFragmentManager(), "alert");
		} else {
			super.onBackPressed();
		}
	}

	@Click(R.id.owner)
	protected void clickProvider(View view) {
		if (course != null)
			GymInfoActivity_.intent(this).extra("gymId", course.gymId).extra("gymName", course.gymName).start();
	}

	@Click(R.id.topbarRight)
	protected void topbarRight(View view) {
		// The dialog starts from the player's current video, guide and music volumes and music
		// choice; it cannot be dismissed by tapping outside, and its confirm callback returns the
		// values in the same order they were passed in.
		float videoVolume = coursePlayer.getVolume();
		float guideVolume = coursePlayer.getGuideVolume();
		float musicVolume = coursePlayer.getMusicVolume();
		CourseMediaControlDialog d = CourseMediaControlDialog.newInstance(videoVolume, guideVolume, musicVolume,
				coursePlayer.getMusicNameList(), coursePlayer.getMusicIndex());
		d.setCancelable(false);
		d.setOnConfirmListener(new CourseMediaControlDialog.OnConfirmListener() {
			@Override
			public void onConfirm(float soundVolume1, float soundVolume2, float soundVolume3, int musIndex) {
				coursePlayer.setGuideVolume(soundVolume2);
				coursePlayer.setMusicVolume(soundVolume3);
				coursePlayer.setVolume(soundVolume1);
				coursePlayer.setMusicIndex(musIndex);
			}
		});
		d.show(getSupportFragmentManager(), "c");
	}

	@Click(R.id.startTraining)
	protected void startPause(View view) {
		// The button text doubles as its state: only the start_training text starts playback and
		// forces landscape; after that the text is end_training, so a second tap goes through
		// onBackPressed() and its confirmation.
		if (startTraining.getText().toString().equals(getString(R.string.start_training))) {
			startTraining.setBackgroundResource(R.drawable.red_button_selector);
			startTraining.setTextColor(Color.WHITE);
			startTraining.setText(R.string.end_training);
			videoController.performStartPauseClick();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			onBackPressed();
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The controller's progress bar is shown only when landscape is requested and hidden for
		// any other request; the null checks cover calls made before views are bound.
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (videoController != null) {
				videoController.setProgressVisible(true);
			}
		} else {
			if (videoController != null) {
				videoController.setProgressVisible(false);
			}
		}
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered so no download broadcast can call prepare() on a destroyed
		// screen, then the player is released and any requests tagged with this activity are
		// cancelled.
		instance = null;
		unregisterReceiver();
		if (coursePlayer != null)
			coursePlayer.onDestroy();
		RequestManager.cancelAll(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If no player exists yet, one is built exactly as in afterViews() and wired to the
		// controller before its state is restored.
		if (savedInstanceState != null) {
			String imagePath = savedInstanceState.getString("imageFile");
			if (imagePath != null)
				imageFile = new File(imagePath);
			if (coursePlayer != null)
				coursePlayer.onRestoreInstanceState(savedInstanceState);
			else {
				coursePlayer = new CourseVideoPlayer(this, videoPlayer, videoController, progress, image, starttime, endtime, complete, target,
						startTraining);
				videoController.setOnClickListener(coursePlayer);
				coursePlayer.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera file path and lets the player save its own state into the same bundle.
		if (imageFile != null)
			outState.putString("imageFile", imageFile.getAbsolutePath());
		if (coursePlayer != null)
			coursePlayer.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (coursePlayer != null)
			coursePlayer.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (coursePlayer != null)
			coursePlayer.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system bars, top bar, scroll content and bottom buttons and lets the
		// video fill the screen; portrait restores them and uses the stored 16:9 height. Both
		// branches then ask the player to lay out the video again with the same arguments.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
			wrapper.setVisibility(View.GONE);
			topbar.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.GONE);
			ViewGroup.LayoutParams p = videoContainer.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			p.height = LayoutParams.MATCH_PARENT;
			videoContainer.setLayoutParams(p);
			p = videoPlayer.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			p.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(p);
			videoPlayer.setVideoLayout(1, 0);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showSystemUI();
			wrapper.setVisibility(View.VISIBLE);
			topbar.setVisibility(View.VISIBLE);
			bottomButtons.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams p = videoContainer.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			p.height = height;
			videoContainer.setLayoutParams(p);
			p = videoPlayer.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			p.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(p);
			videoPlayer.setVideoLayout(1, 0);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hiding is applied again when the window regains focus in landscape, since the system
		// bars may have been shown while focus was elsewhere.
		if (hasFocus) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				hideSystemUI();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUI() {
		// Three API tiers: below 16 only the window full-screen flag exists; 16 to 18 use system
		// UI flags without immersive mode; 19 and later also hide the navigation bar with sticky
		// immersive mode.
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT < 19) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showSystemUI() {
		if (Build.VERSION.SDK_INT < 16) {
			// With FLAG_FULLSCREEN as the mask, only that bit is changed, so this call clears
			// full-screen mode.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT < 19) {
			View decorView = getWindow().getDecorView();
			// Keeping only LAYOUT_STABLE drops the full-screen and low-profile flags, so the bars
			// show again.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			View decorView = getWindow().getDecorView();
			// The hide flags are left out so the bars appear, while IMMERSIVE_STICKY and
			// LAYOUT_STABLE stay set.
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Null or empty input hides the "more" button; more than five questions show it; one to five
	 * make it INVISIBLE, which keeps its space in the layout.
	 */
	private void setQuestion(List<CourseQuestion> result) {
		if (result == null) {
			moreQuestion.setVisibility(View.GONE);
		} else if (result.size() == 0) {
			moreQuestion.setVisibility(View.GONE);
		} else {
			// Example: with three questions the switch enters case 3 and falls through cases 2 and
			// 1, filling question3, question2 and question1 from indexes 2, 1 and 0; question4 and
			// question5 are left untouched.
			int size = result.size();
			if (size > 5)
				moreQuestion.setVisibility(View.VISIBLE);
			else
				moreQuestion.setVisibility(View.INVISIBLE);
			// Cases fall through so that every question up to the count is shown
			switch (Math.min(size, 5)) {
			case 5: {
				CourseQuestion cq5 = result.get(4);
				question5.setVisibility(View.VISIBLE);
				question5.setText(SmileUtils.getSmiledText(this, createQuestionString(cq5.userName, cq5.content), 13));
			}
			case 4: {
				CourseQuestion cq4 = result.get(3);
				question4.setVisibility(View.VISIBLE);
				question4.setText(SmileUtils.getSmiledText(this, createQuestionString(cq4.userName, cq4.content), 13));
			}
			case 3: {
				CourseQuestion cq3 = result.get(2);
				question3.setVisibility(View.VISIBLE);
				question3.setText(SmileUtils.getSmiledText(this, createQuestionString(cq3.userName, cq3.content), 13));
			}
			case 2: {
				CourseQuestion cq2 = result.get(1);
				question2.setVisibility(View.VISIBLE);
				question2.setText(SmileUtils.getSmiledText(this, createQuestionString(cq2.userName, cq2.content), 13));
			}
			case 1: {
				CourseQuestion cq1 = result.get(0);
				question1.setVisibility(View.VISIBLE);
				question1.setText(SmileUtils.getSmiledText(this, createQuestionString(cq1.userName, cq1.content), 13));
			}
			}
		}
	}

	/**
	 * The asker's name is drawn dark and the two spaces plus the question light, e.g. asker "abc"
	 * and question "why" give "abc  why" with 0 to 3 dark and 3 to 8 light.
	 */
	private SpannableStringBuilder createQuestionString(String asker, String question) {
		String text = asker + "  " + question;
		SpannableStringBuilder msg = new SpannableStringBuilder(text);
		msg.setSpan(new ForegroundColorSpan(0xFF383838), 0, asker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(0xFFBBBBBB), asker.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msg;
	}

	/**
	 * The comment count, video count and cover image all open the comment screen for this course.
	 */
	@Click({ R.id.commentCountLayout, R.id.videoCount, R.id.image })
	protected void click(View view) {
		if (course != null)
			CourseCommentActivity_.intent(this).extra("course", course).start();
	}

	@Click({ R.id.question1, R.id.question2, R.id.question3, R.id.question4, R.id.question5 })
	protected void question(View view) {
		if (course != null) {
			CourseQuestion cq = null;
			// Each question view maps to the same index in questions that setQuestion() used to
			// fill it.
			switch (view.getId()) {
			case R.id.question1:
				cq = questions.get(0);
				break;
			case R.id.question2:
				cq = questions.get(1);
				break;
			case R.id.question3:
				cq = questions.get(2);
				break;
			case R.id.question4:
				cq = questions.get(3);
				break;
			case R.id.question5:
				cq = questions.get(4);
				break;
			}
			if (cq != null) {
				// A matched question opens its reply thread with a fixed title; otherwise the
				// general comment screen opens.
				CourseCommentActivity_.intent(this).extra("title", "问题回复").extra("course", course).extra("courseQuestion", cq).start();
			} else {
				CourseCommentActivity_.intent(this).extra("course", course).start();
			}
		}
	}

	/**
	 * On status 1 with a non-empty list, any music list in the first extra object is appended and
	 * the combined list goes to the downloader. A true result means everything is already stored,
	 * so prepare() runs at once; otherwise the button shows 0% and the broadcast receiver takes
	 * over. An empty list shows a notice that leaves the screen, status -2 shows a toast and
	 * prepares from whatever is stored, and any other status leaves the button disabled.
	 */
	private void getCouseDetail() {
		if (course != null) {
			if (action == null) {
				action = new CourseAction(this);
			}
			action.getCourseDetail(course.id, new Request.OnResultListener<List<CourseResources>>() {
				@Override
				public void onResult(int status, ServerError error, List<CourseResources> result, Object... objects) {
					if (status == 1) {
						if (result != null && result.size() > 0) {
							if (objects != null && objects.length > 0) {
								// The cast relies on the first extra being an
								// ArrayList<CourseResources>.
								ArrayList<CourseResources> music = (ArrayList<CourseResources>) objects[0];
								if (music != null)
									result.addAll(music);
							}
							boolean isready = CourseDownloader.getInstance(CourseStartActivity.this).download(course.id, result);
							if (isready) {
								prepare();
							} else {
								startTraining.setText(R.string.loading);
								setDownloadProgress(0);
							}
						} else {
							showNotice(getString(R.string.course_empty));
						}
					} else if (status == -2) {
						Toast.makeText(CourseStartActivity.this, R.string.error__2, Toast.LENGTH_SHORT).show();
						prepare();
					}
				}
			});
		}
	}

	/**
	 * The notice cannot be dismissed by tapping outside, and its confirm button calls the base
	 * back behaviour directly, skipping the unsaved-progress check.
	 */
	private void showNotice(String tip) {
		AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.notice), tip);
		dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseStartActivity.super.onBackPressed();
			}
		});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "alert");
	}

	/**
	 * Reached when resources were already local, after status -2, or when the download-complete
	 * broadcast arrives. The player's addResource() result decides whether training can start or
	 * the course is reported as empty.
	 */
	private void prepare() {
		CourseResourcesDao coursedao = DaoFactory.createCourseResourcesDao(this, null);
		courseResources = coursedao.query(course.id);
		startTraining.setText(R.string.preparing);
		boolean isReady = coursePlayer.addResource(course, courseResources);
		if (isReady) {
			startTraining.setEnabled(true);
			startTraining.setText(R.string.start_training);
		} else {
			showNotice(getString(R.string.course_empty));
		}
	}

	private void openCamera() {
		// Request code 1213 is matched in onActivityResult(); when no Uri can be made for the
		// file, a notice is shown and no camera intent is sent.
		imageFile = ImageUtil.getOutputMediaFile(this, "temp_image");
		Uri fileUri = ImageUtil.getOutputMediaFileUri(this, imageFile);

		if (fileUri == null) { // 外部存储器无法使用。
			NoticeDialog notice = new NoticeDialog(this, getString(R.string.media_unmounted), R.style.DialogFloatingWithWhiteCornerBackground);
			notice.show();
			return;
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 1213);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On success the photo path goes to PublishedActivity with empty text; otherwise the file
		// reference is dropped so it is not saved into the instance state.
		if (requestCode == 1213) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(CourseStartActivity.this, PublishedActivity.class);
				intent.putExtra("file", imageFile.getAbsolutePath());
				intent.putExtra("text", "");
				startActivity(intent);
			} else {
				imageFile = null;
			}
		}
	}

	/**
	 * Any dialog already tagged "complete" is removed first so only one is shown; the new one
	 * cannot be dismissed by tapping outside, and its confirm button opens the camera.
	 */
	public void showCompleteDialog(float calorie) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag("complete");
		if (frag != null) {
			FragmentTransaction trans = fm.beginTransaction();
			trans.remove(frag);
			trans.commit();
		}

		FragmentDialogTip completeDialog = FragmentDialogTip.newInstance(calorie);
		completeDialog.setCancelable(false);
		completeDialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		completeDialog.show(getSupportFragmentManager(), "complete");
	}

	/**
	 * The button background's drawable level spans 0 to 10000, so 45 percent becomes (45 / 100f) *
	 * 10000 = 4500 while the text shows course_loading followed by "45%".
	 */
	private void setDownloadProgress(int progress) {
		startTraining.setText(getString(R.string.course_loading) + progress + "%");
		startTraining.getBackground().setLevel((int) ((progress / 100f) * 10000));
	}

	/**
	 * Both action strings must match the senders exactly; only one of them has the package prefix.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.sport.ACTION_DOWNLOAD_PROGRESS");
		filter.addAction("ACTION_DOWNLOAD_COMPLETE");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcaseReceiver, filter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcaseReceiver);
	}

	/**
	 * Broadcasts for other courses are ignored by comparing the course id; a progress broadcast
	 * without a progress value counts as 0.
	 */
	BroadcastReceiver broadcaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.zaltarex.sport.ACTION_DOWNLOAD_PROGRESS".equals(action)) {
				String courseId = intent.getStringExtra("EXTRA_COURSE_ID");
				int progress = intent.getIntExtra("EXTRA_DOWNLOAD_PROGRESS", 0);
				if (courseId.equals(course.id))
					setDownloadProgress(progress);
			} else if ("ACTION_DOWNLOAD_COMPLETE".equals(action)) {
				String courseId = intent.getStringExtra("EXTRA_COURSE_ID");
				if (courseId.equals(course.id))
					prepare();
			}
		}
	};

	/**
	 * True from onCreate until onDestroy of the most recently created instance.
	 */
	public static boolean isStart() {
		return instance != null;
	}

}
