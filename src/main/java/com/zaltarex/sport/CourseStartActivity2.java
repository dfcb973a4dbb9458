/*
 * Plays a training course: a video area sits on top, with the gym name, calorie target and up to
 * five member questions below it in portrait, and the video fills the screen in landscape. Once
 * views are bound, the course extra drives a server detail request. The returned resources, plus
 * any extra music list, go to CourseDownloader, which either lets prepare() run at once or reports
 * progress by local broadcasts until a completion broadcast triggers prepare(). prepare() reads
 * the stored resources, shows a first frame and hands them to CoursePlayer, which receives the
 * lifecycle, volume and saved-state calls forwarded from here. The start button switches to
 * landscape and starts playback, and leaving with unsaved progress asks for confirmation first.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.zaltarex.sport.model.CoursePlayer;
import com.zaltarex.utils.ImageUtil;
import com.zaltarex.view.ColorProgressBar;
import com.zaltarex.view.VideoController;
import com.zaltarex.view.VideoDelayView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaMetadataRetriever;
import io.vov.vitamio.widget.VideoPlayer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_course_begin)
public class CourseStartActivity2 extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy; it is read only by isStart().
	 */
	private static CourseStartActivity2 instance;

	@ViewById
	protected FrameLayout topbar;
	/**
	 * When null, the click handlers do nothing, and afterViews finishes the screen, but only if
	 * the Vitamio check passes.
	 */
	@Extra
	protected Course course;
	/**
	 * Only the first five entries are shown, and question() indexes this same list by row, so row
	 * N always maps to element N-1.
	 */
	@Extra
	protected ArrayList<CourseQuestion> questions;

	@ViewById
	protected VideoController videoController;
	@ViewById
	protected VideoPlayer videoPlayer;

	@ViewById
	protected FrameLayout videoContainer;

	@ViewById
	protected VideoDelayView image;

	/**
	 * The portrait video height, computed once in afterViews and reused by onConfigurationChanged
	 * when returning to portrait.
	 */
	protected int height;

	@ViewById
	protected FrameLayout bottomButtons;
	@ViewById
	protected TextView name;
	@ViewById
	protected TextView target;
	@ViewById
	protected TextView label;
	@ViewById
	protected TextView askcoach;
	@ViewById
	protected Button moreQuestion;
	@ViewById
	protected TextView question1;
	@ViewById
	protected TextView question2;
	@ViewById
	protected TextView question3;
	@ViewById
	protected TextView question4;
	@ViewById
	protected TextView question5;

	@ViewById
	protected RelativeLayout owner;
	@ViewById
	protected ScrollView wrapper;

	@ViewById
	protected TextView starttime;
	@ViewById
	protected TextView endtime;
	@ViewById
	protected ColorProgressBar progress;
	@ViewById
	protected SeekBar seekbar;
	@ViewById
	protected TextView complete;
	
	@ViewById
	protected FrameLayout startTraining;
	@ViewById
	protected TextView startTrainingText;
	@ViewById
	protected ProgressBar startTrainingProgressbar;
	
	@ViewById
	protected ImageView topbarLeft;
	@ViewById
	protected ImageView topbarRight;
	@ViewById
	protected TextView topbarText;

	/**
	 * Created in afterViews; onRestoreInstanceState creates one only if it is still null, so every
	 * lifecycle forward below checks for null.
	 */
	protected CoursePlayer coursePlayer;
	/**
	 * Created lazily by getCouseDetail and then reused.
	 */
	private CourseAction action;
	/**
	 * Filled by prepare() from the local DAO for the course id; it may be null or empty and is
	 * passed to addResource as it is.
	 */
	protected List<CourseResources> courseResources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Keeps the display on for the whole session, since a workout video can run past the
		// screen timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registered here and unregistered in onDestroy, so download progress reaches this screen
		// for its whole lifetime.
		registerReceiver();
	}

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_course_start);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back, topbarRight, R.drawable.music_setting);

		videoController.setProgressVisible(false);
	    
		ViewUtils.setDrawableLeft(askcoach, R.drawable.edit_icon, 14);
		// When the system bars reappear, shown by a cleared fullscreen bit, while the device is in
		// landscape, this hides them again so the landscape video stays full screen.
		this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						hideSystemUI();
					}
				}
			}
		});

		// portrait video area: 16:9 based on the shorter screen side
		int width = 0;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels <= dm.heightPixels) {
			width = dm.widthPixels;
		} else {
			width = dm.heightPixels;
		}
		// Integer math truncates: a 1080x1920 screen gives width 1080 and height 1080*9/16 =
		// 9720/16 = 607.
		height = width * 9 / 16;
		// This mirrors onConfigurationChanged, so a screen created directly in landscape gets the
		// same full-screen video layout without a configuration change.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
			wrapper.setVisibility(View.GONE);
			topbar.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.GONE);

			LayoutParams lp = videoContainer.getLayoutParams();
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

			LayoutParams lp = videoContainer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = height;
			videoContainer.setLayoutParams(lp);

			lp = videoPlayer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(lp);
		}

		// CoursePlayer is given every view it updates, and the controller's clicks are routed to
		// it.
		coursePlayer = new CoursePlayer(CourseStartActivity2.this, videoPlayer, videoController, progress, image, starttime, endtime, complete, startTraining, startTrainingText, startTrainingProgressbar);
		videoController.setOnClickListener(coursePlayer);
		if (questions != null && questions.size() > 0) {
			setQuestion(questions);
		}
		
		// Nothing in this class enables the button again; CoursePlayer receives it along with its
		// label and spinner.
		startTraining.setEnabled(false);

		if (course != null) {
			name.setText(course.gymName);
		}

		// When the check returns false, nothing below runs: no cover, no detail request and no
		// finish().
		if (LibsChecker.checkVitamioLibs(this, false)) {
			if (course != null) {
				topbarText.setText(course.name);
				// The cover image is a placeholder until prepare() swaps in the first frame of the
				// opening video.
				Glide.with(this).load(Urls.DOWNLOAD_IMG + course.cover).into(image);
				image.setVisibility(View.VISIBLE);
				getCouseDetail();
			} else {
				finish();
			}
		}
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// When CoursePlayer reports unsaved progress, a confirm dialog appears first; confirming
		// finishes the player and then runs the real back action, and dismissing the dialog keeps
		// the screen open.
		if (coursePlayer.isUnsaved()) {
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.notice), getString(R.string.course_finish));
			dialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (coursePlayer != null) {
						coursePlayer.finish();
					}
					CourseStartActivity2.super.onBackPressed();
				}
			});
			dialog.show(getSupportFragmentManager(), "alert");
		} else {
			super.onBackPressed();
		}
	}

	@Click(R.id.owner)
	protected void clickProvider(View view) {
		if (course != null) {
			GymInfoActivity_.intent(this).extra("gymId", course.gymId).extra("gymName", course.gymName).start();
		}
	}

	@Click(R.id.topbarRight)
	protected void topbarRight(View view) {
		// The three current volumes and the music list are passed in so the dialog opens on the
		// current settings; setCancelable(false) stops the back key and outside touches from
		// closing it.
		float videoVolume = coursePlayer.getVolume();
		float guideVolume = coursePlayer.getGuideVolume();
		float musicVolume = coursePlayer.getMusicVolume();
		CourseMediaControlDialog d = CourseMediaControlDialog.newInstance(videoVolume, guideVolume, musicVolume, coursePlayer.getMusicNameList(), coursePlayer.getMusicIndex());
		d.setCancelable(false);
		d.setOnConfirmListener(new CourseMediaControlDialog.OnConfirmListener() {
			@Override
			public void onConfirm(float soundVolume1, float soundVolume2, float soundVolume3, int musIndex) {
				// The dialog returns video, guide and music volumes in the same order as
				// newInstance takes them, so soundVolume1 is the video volume.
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
		// The button label holds the state: only the start_training text starts playback, and any
		// other label (end, loading, preparing) goes to onBackPressed.
		if (startTrainingText.getText().toString().equals(getString(R.string.start_training))) {
			startTraining.setBackgroundResource(R.drawable.red_button_selector);
			startTrainingText.setTextColor(Color.WHITE);
			startTrainingText.setText(R.string.end_training);
			videoController.performStartPauseClick();
			// The landscape request also turns on the controller's progress bar through the
			// override below.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			onBackPressed();
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Only a landscape request shows the controller's progress bar; any other value hides it,
		// and the request is always passed on to the platform.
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
		// Clears the static flag, stops progress broadcasts, releases the player and cancels this
		// activity's requests through RequestManager.
		super.onDestroy();
		instance = null;
		unregisterReceiver();
		if (coursePlayer != null) {
			coursePlayer.onDestroy();
		}
		RequestManager.cancelAll(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the photo path so onActivityResult can still find the captured file after
			// the activity is recreated.
			String imagePath = savedInstanceState.getString("imageFile");
			if (imagePath != null) {
				imageFile = new File(imagePath);
			}
			if (coursePlayer != null) {
				coursePlayer.onRestoreInstanceState(savedInstanceState);
			} else {
				// If restore happens while the player is null, it is built and wired just as
				// afterViews does, so its saved state has somewhere to go.
				coursePlayer = new CoursePlayer(CourseStartActivity2.this, videoPlayer, videoController, progress, image, starttime, endtime, complete, startTraining, startTrainingText, startTrainingProgressbar);
				videoController.setOnClickListener(coursePlayer);
				coursePlayer.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The counterpart of onRestoreInstanceState: the path is saved only while a capture is
		// pending.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getAbsolutePath());
		}
		if (coursePlayer != null) {
			coursePlayer.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (coursePlayer != null) {
			// Forwarded so the player can react to the activity pausing.
			coursePlayer.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (coursePlayer != null) {
			// Forwarded so the player can resume along with the activity.
			coursePlayer.onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The same layout switch as afterViews, plus a video-layout reset; an orientation that is
		// neither landscape nor portrait leaves the layout untouched.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
			wrapper.setVisibility(View.GONE);
			topbar.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.GONE);

			LayoutParams lp = videoContainer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoContainer.setLayoutParams(lp);

			lp = videoPlayer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(lp);

			videoPlayer.setVideoLayout(1, 0);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Only portrait restores the system bars, through showSystemUI.
			showSystemUI();
			wrapper.setVisibility(View.VISIBLE);
			topbar.setVisibility(View.VISIBLE);
			bottomButtons.setVisibility(View.VISIBLE);

			LayoutParams lp = videoContainer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = height;
			videoContainer.setLayoutParams(lp);

			lp = videoPlayer.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoPlayer.setLayoutParams(lp);

			videoPlayer.setVideoLayout(1, 0);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the bars again each time the window regains focus in landscape, for example after
		// a dialog closes.
		if (hasFocus && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
		}
	}

	@SuppressLint("InlinedApi")
	private void hideSystemUI() {
		// Below API 16 only the window fullscreen flag exists; API 16 to 18 hide the status bar
		// with decor flags; API 19 and later also hide navigation with sticky immersive mode. An
		// API 17 device takes the middle branch.
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT < 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@SuppressLint("InlinedApi")
	private void showSystemUI() {
		if (Build.VERSION.SDK_INT < 16) {
			// setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT < 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * moreQuestion is GONE for a null or empty list, INVISIBLE (still taking space) for 1 to 5
	 * questions and VISIBLE when there are more than five.
	 */
	private void setQuestion(List<CourseQuestion> result) {
		if (result == null) {
			moreQuestion.setVisibility(View.GONE);
		} else {
			if (result.size() == 0) {
				moreQuestion.setVisibility(View.GONE);
			} else {
				final int size = result.size();
				if (size > 5) {
					moreQuestion.setVisibility(View.VISIBLE);
				} else {
					moreQuestion.setVisibility(View.INVISIBLE);
				}
				CourseQuestion q;
				// fills the rows from the last available question down to the first
				switch (Math.min(size, 5)) {
				// The cases have no breaks and fall through: with 3 questions, case 3 fills
				// question3, then question2 and question1, and then breaks, so rows 4 and 5 keep
				// their layout visibility.
				case 5:
					q = result.get(4);
					question5.setVisibility(View.VISIBLE);
					question5.setText(SmileUtils.getSmiledText(this, createQuestionString(q.userName, q.content), 13));
				case 4:
					q = result.get(3);
					question4.setVisibility(View.VISIBLE);
					question4.setText(SmileUtils.getSmiledText(this, createQuestionString(q.userName, q.content), 13));
				case 3:
					q = result.get(2);
					question3.setVisibility(View.VISIBLE);
					question3.setText(SmileUtils.getSmiledText(this, createQuestionString(q.userName, q.content), 13));
				case 2:
					q = result.get(1);
					question2.setVisibility(View.VISIBLE);
					question2.setText(SmileUtils.getSmiledText(this, createQuestionString(q.userName, q.content), 13));
				case 1:
					q = result.get(0);
					question1.setVisibility(View.VISIBLE);
					question1.setText(SmileUtils.getSmiledText(this, createQuestionString(q.userName, q.content), 13));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Joins the name, two spaces and the question, colours the name dark and the rest light; "Ann"
	 * and "Why?" give "Ann  Why?", dark over 0..3 and light over 3..9. user must not be null,
	 * since its length sets the span bounds.
	 */
	private SpannableStringBuilder createQuestionString(String user, String question) {
		String text = new StringBuilder(String.valueOf(user)).append("  ").append(question).toString();
		SpannableStringBuilder msg = new SpannableStringBuilder(text);
		msg.setSpan(new ForegroundColorSpan(0xFF383838), 0, user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(0xFFBBBBBB), user.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msg;
	}

	@Click({ R.id.askcoach, R.id.label, R.id.moreQuestion })
	protected void click(View view) {
		if (course != null) {
			CourseCommentActivity_.intent(this).extra("course", course).start();
		}
	}

	@Click({ R.id.question1, R.id.question2, R.id.question3, R.id.question4, R.id.question5 })
	protected void question(View view) {
		if (course != null) {
			CourseQuestion cq = null;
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
			default:
				break;
			}
			if (cq != null) {
				CourseCommentActivity_.intent(this).extra("title", "问题回复").extra("course", course).extra("courseQuestion", cq).start();
			} else {
				CourseCommentActivity_.intent(this).extra("course", course).start();
			}
		}
	}

	private void getCouseDetail() {
		if (course != null) {
			if (action == null) {
				action = new CourseAction(this);
			}
			action.getCourseDetail(course.id, new Request.OnResultListener<List<CourseResources>>() {
				@Override
				public void onResult(int status, ServerError error, List<CourseResources> result, Object... objects) {
					// On status 1 with resources, the extra music list in objects[0] is appended
					// and everything goes to the downloader; status 1 with no resources shows an
					// exit notice; status -2 shows a toast and prepares from local storage; any
					// other status does nothing.
					if (status == 1) {
						if (result != null && result.size() > 0) {
							if(objects != null && objects.length > 0) {
								// The cast assumes the listener's first extra argument is a list
								// of CourseResources.
								ArrayList<CourseResources> music = (ArrayList<CourseResources>)objects[0];
								if(music != null) {
									result.addAll(music);
								}
							}
							// True means the files are already available and prepare() can run
							// now; otherwise the label shows 0% and the broadcasts take over.
							boolean isready = CourseDownloader.getInstance(CourseStartActivity2.this).download(course.id, result);
							if (isready) {
								prepare();
							} else {
								startTrainingText.setText(R.string.loading);
								setDownloadProgress(0);
							}
						} else {
							showNotice(getString(R.string.course_empty));
						}
					} else if (status == -2) {
						Toast.makeText(CourseStartActivity2.this, R.string.error__2, Toast.LENGTH_SHORT).show();
						prepare();
					}
				}
			});
		}
	}

	/**
	 * Runs on an immediate download, on status -2 and on the completion broadcast, and reads
	 * stored resources rather than the server result.
	 */
	private void prepare() {
		CourseResourcesDao dao = DaoFactory.createCourseResourcesDao(CourseStartActivity2.this, null);
		courseResources = dao.query(course.id);
		if(courseResources != null && courseResources.size() > 0) {
			CourseResources resource = null;
			final int size = courseResources.size();
			for(int i = 0; i < size; ++i) {
				CourseResources cr = courseResources.get(i);
				// The first frame comes from the first resource whose sectionId and type are both
				// 1; if none matches, the cover stays.
				if(cr.sectionId == 1 && cr.type == 1) {
					resource = cr;
					break;
				}
			}
			if(resource != null) {
				loadFirstFrame(resource.path, null);
			}
		}
		startTrainingText.setText(R.string.preparing);
		startTrainingProgressbar.setVisibility(View.VISIBLE);
		// addResource decides whether the course is playable; when it is, the total calories are
		// shown with at most one decimal and no grouping, so 1234.56 becomes "1234.6" and 250.0
		// becomes "250".
		boolean result = coursePlayer.addResource(course, courseResources);
		if (result) {
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			nf.setGroupingUsed(false);
			target.setText(nf.format(coursePlayer.getTotalCalorie()));
		} else {
			showNotice(getString(R.string.course_empty));
		}
	}

	/**
	 * The notice cannot be dismissed, and its confirm calls the platform back directly, skipping
	 * this class's unsaved-progress check.
	 */
	private void showNotice(String tip) {
		AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.notice), tip);
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseStartActivity2.super.onBackPressed();
			}
		});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "alert");
	}
	
	/**
	 * With an empty video path, the image path is loaded instead if one is given; prepare() passes
	 * null, so then the cover stays. Exceptions are only logged, the cover is left as it is, and
	 * the retriever is always released once created.
	 */
	private void loadFirstFrame(String videoUri, String imagePath) {
		MediaMetadataRetriever mmr = null;
		try {
			if(TextUtils.isEmpty(videoUri)) {
				if(!TextUtils.isEmpty(imagePath)) {
					Glide.with(CourseStartActivity2.this).load(imagePath).into(image);
					image.setVisibility(View.VISIBLE);
				}
				return;
			}
	        mmr = new MediaMetadataRetriever(getApplicationContext());
	        mmr.setDataSource(videoUri);
	        // 获得第一帧图片  
	        Bitmap bitmap = mmr.getFrameAtTime(0);
	        image.setImageBitmap(bitmap);
	        image.setVisibility(View.VISIBLE);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (mmr != null) {
				mmr.release();
			}
		}
	}
	
	private File imageFile;
	
	/**
	 * Creates the output file and its Uri; a null Uri shows a storage notice, and otherwise the
	 * camera writes into that Uri under request code 1213, which onActivityResult matches.
	 */
	private void openCamera() {
		// out put image
		imageFile = ImageUtil.getOutputMediaFile(this, "temp_image");
		Uri imageFileUri = ImageUtil.getOutputMediaFileUri(CourseStartActivity2.this, imageFile);
		if (imageFileUri == null) {
			NoticeDialog noti = new NoticeDialog(CourseStartActivity2.this, getString(R.string.media_unmounted), R.style.DialogFloatingWithWhiteCornerBackground);
			noti.show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(intent, 1213);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1213) {
			// On success, the captured file path goes to the publishing screen with empty text;
			// any other result drops imageFile so a stale path is not saved.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(CourseStartActivity2.this, PublishedActivity.class);
				intent.putExtra("file", imageFile.getAbsolutePath());
				intent.putExtra("text", "");
				startActivity(intent);
			} else {
				imageFile = null;
			}
		}
	}
	
	/**
	 * Public and not cancelable; confirming opens the camera for a photo after the course.
	 */
	public void showCompleteDialog(float calorie) {
		FragmentDialogTip d = FragmentDialogTip.newInstance(calorie);
		d.setCancelable(false);
		d.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		d.show(getSupportFragmentManager(), "complete");
	}
	
	/**
	 * Scales 0-100 to the drawable level range 0-10000, so 45 becomes 0.45*10000 = 4500 and fills
	 * that share of the button background.
	 */
	private void setDownloadProgress(int progress) {
		startTrainingText.setText(new StringBuilder().append(getString(R.string.course_loading)).append(progress).append("%").toString());
		startTraining.getBackground().setLevel((int) ((progress / 100.0f) * 10000));
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// The action names and the EXTRA_COURSE_ID and EXTRA_DOWNLOAD_PROGRESS keys must match the
		// sender's strings exactly, or nothing is received.
		filter.addAction("com.zaltarex.sport.ACTION_DOWNLOAD_PROGRESS");
		filter.addAction("ACTION_DOWNLOAD_COMPLETE");
		// LocalBroadcastManager delivers only broadcasts sent within this app's process.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcaseReceiver, filter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcaseReceiver);
	}
	
	BroadcastReceiver broadcaseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltarex.sport.ACTION_DOWNLOAD_PROGRESS".equals(action)) {
				String courseId = intent.getStringExtra("EXTRA_COURSE_ID");
				int progress = intent.getIntExtra("EXTRA_DOWNLOAD_PROGRESS", 0);
				// Updates from downloads of other courses are ignored by comparing course ids; a
				// missing progress extra counts as 0.
				if(courseId.equals(course.id)) {
					setDownloadProgress(progress);
				}
			} else if ("ACTION_DOWNLOAD_COMPLETE".equals(action)) {
				String courseId = intent.getStringExtra("EXTRA_COURSE_ID");
				if(courseId.equals(course.id)) {
					prepare();
				}
			}
		}
	};
	
	/**
	 * True from onCreate until onDestroy of the most recent instance.
	 */
	public static boolean isStart() {
		return instance != null;
	}
}
