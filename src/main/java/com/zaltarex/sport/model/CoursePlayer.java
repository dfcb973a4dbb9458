/*
 * Plays one workout course. Course resources become an ordered list of video and rest timeslices,
 * a list of video files and a list of background music. These play through a video player, while a
 * rest overlay and guide, number and countdown sound players add cues. addResource builds the
 * lists and calls prepare, which loads the player and computes total time and calories; onPrepared
 * enables the start button, and the first start press plays guide clips before the video. Each
 * progress tick is matched against the timeslices to pause for rests, mute the video after a
 * slice's name, fire one-shot cues and refresh time, calories and progress. The host activity must
 * forward its lifecycle calls so position, rest countdown and lists survive, and completion or
 * finish saves a Sport record.
 */
package com.zaltarex.sport.model;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.media.MusicPlayer;
import com.zaltarex.sport.CourseStartActivity2;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseResources;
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
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the video player's prepared, completion, error and progress listener, as
 * both countdown listeners of the rest overlay, and as click listener for the full-screen and
 * start/pause controls, so all playback events arrive in this class.
 */
public class CoursePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, VideoPlayer.OnProgressUpdateListener, VideoDelayView.OnCountDownFinishListener, VideoDelayView.OnCountDownListener,
        View.OnClickListener
{
    /**
     * Playback states kept in currentState. isUnsaved and finish treat IDLE and PREPARED as having
     * nothing to save, and PREPARING makes the start/pause button do nothing.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PREPARING = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;

    /**
     * Video position in milliseconds, taken in onPause or restored from a Bundle; prepare seeks to
     * it once and then sets it back to 0.
     */
    private long currentPosition = 0;
    private int currentState = STATE_IDLE;
    /**
     * Lifecycle markers for currentActivityState, which starts at STATE_IDLE rather than either of
     * these; onPause sets PAUSED and onPrepared switches it to RESUME after a re-preparation.
     */
    private static final int ACTIVITY_STATE_PAUSED = 11;
    private static final int ACTIVITY_STATE_RESUME = 12;
    private int currentActivityState = STATE_IDLE;

    private float currentCalorie = 0;                                   // 当前状态下消耗的卡路里
    /**
     * Last position reported by the video player, in milliseconds; gives the minutes of a workout
     * left early.
     */
    private long completeDuration = 0;
    /**
     * Set by prepare and reset; while true, the next start press plays the guide intro before the
     * video.
     */
    private boolean isFirstPlay = false;
    /**
     * True while the rest overlay counts down; the start/pause button then controls the countdown
     * instead of the video.
     */
    private boolean isResting = false;
    /**
     * Countdown remainder read in onPause and handed back to startCountDown in onResume.
     */
    private int restingTimeLeft = 0;
    /**
     * Applied to the video at each video slice start and in prepare; starts as the device media
     * volume fraction.
     */
    private float videoVolume = 0;

    private CourseStartActivity2 activity;
    private VideoPlayer videoPlayer;
    private VideoController videoController;
    private ColorProgressBar progressBar;
    private VideoDelayView delayView;
    private TextView currentTimeText;
    private TextView endTimeText;
    private TextView completeText;
    private FrameLayout startPauseButton;
    private TextView startPauseButtonText;
    private ProgressBar startPauseButtonProgressBar;
    private File cacheDir;
    private MusicPlayer musicPlayer;
    private MusicPlayer guidePlayer;
    private MusicPlayer numberPlayer;
    private MusicPlayer countdownPlayer;

    /**
     * One entry per video or rest segment in course order; start and end are positions on the
     * video timeline in milliseconds.
     */
    private ArrayList<Timeslice> timesliceList;
    /**
     * Video file paths in play order; a video resource repeated n times appears n times.
     */
    private ArrayList<String> playList;
    private ArrayList<String> musicPathList;            // 音乐资源列表
    private ArrayList<String> musicNameList;
    private int currentMusicIndex = 0;                       // 当前播放的音乐
    /**
     * Counts progress callbacks so the display refreshes only on every second one.
     */
    private int progressIndex = 0;

    /**
     * Index into timesliceList of the current segment; isStart only moves it forward, while
     * prepare and reset return it to 0.
     */
    private int currentTimesliceIndex = 0;
    private Timeslice currentTimeslice = null;

    private long totalTime = 0;                         // 课程总时长（毫秒）
    private float totalCalorie = 0;                     // 课程估算的总卡路里

    private Course course;

    public CoursePlayer(CourseStartActivity2 activity, VideoPlayer videoPlayer, VideoController videoController, ColorProgressBar progressBar, VideoDelayView image,
                        TextView currentTime, TextView endTime, TextView completeText, FrameLayout stateButton, TextView stateText, ProgressBar progressbar)
    {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        this.videoController = videoController;
        this.progressBar = progressBar;
        this.delayView = image;
        this.currentTimeText = currentTime;
        this.endTimeText = endTime;
        this.completeText = completeText;
        this.startPauseButton = stateButton;
        startPauseButtonText = stateText;
        startPauseButtonProgressBar = progressbar;

        this.videoPlayer.setOnCompletionListener(this);
        this.videoPlayer.setOnErrorListener(this);
        this.videoPlayer.setOnProgressUpdateListener(this);
        this.videoPlayer.setOnPreparedListener(this);

        this.delayView.setOnCountDownFinishListener(this);
        this.delayView.setOnCountDownListener(this);

        // The cache folder given to the video player: a "cache" folder under the expansion-file
        // directory, else the external cache directory, else the internal cache directory when
        // both external paths are unavailable.
        cacheDir = activity.getObbDir();//获取到APK扩展文件路径
        if (cacheDir == null) {
            //扩展文件路径不可用,我们采用好了SD卡上的私有缓存目录
            cacheDir = activity.getExternalCacheDir();
        } else {
            //在扩展文件路径上构造出一个缓存目录
            cacheDir = new File(cacheDir, "cache");
        }

        // Creates the chosen folder if it is missing; mkdir makes only the last path level.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdir();
        }

        cacheDir = cacheDir == null ? activity.getCacheDir() : cacheDir;

        // Cue players are built from raw sound resources and released in onDestroy; the music
        // player is created later, in prepare, and only when the course has music.
        guidePlayer = MusicPlayer.create(activity, R.raw.sport);
        numberPlayer = MusicPlayer.create(activity, R.raw.number);
        countdownPlayer = MusicPlayer.create(activity, R.raw.countdown);
        // Initial video volume is the current media stream level as a fraction between 0 and 1.
        videoVolume = getDefaultVolume();



    }

    @Override
    public void onCountDown(long countDown) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Keeps the state from before the ready callback so a re-preparation after the activity
        // paused can go back to playing or paused.
        int lastState = currentState;
        currentState = STATE_PREPARED;

        // A first preparation (activity not paused) only makes the start button usable and hides
        // its spinner; the video waits for a click.
        if (currentActivityState != ACTIVITY_STATE_PAUSED)
        {
            startPauseButton.setEnabled(true);
            startPauseButtonText.setText(R.string.start_training);
            startPauseButtonProgressBar.setVisibility(View.GONE);
            return;
        }

        // After a pause and resume, closes the loading dialog shown by onResume and restarts video
        // and music if they were playing; a paused session stays paused until clicked.
        activity.dismiss();
        currentActivityState = ACTIVITY_STATE_RESUME;
        if (lastState == STATE_PLAYING)
        {
            videoPlayer.start();
            if (musicPlayer != null)
                musicPlayer.start();
            currentState = STATE_PLAYING;
        }
        else if (lastState == STATE_PAUSED)
        {
            currentState = STATE_PAUSED;
        }
    }

    /**
     * @return true: 怎么监听从系统收到的错误消息，如果为true，则不会触发完成监听
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what)
        {
        }
        return true;
    }

    private void showDelay()
    {
        if (currentTimeslice == null)
            return;

        // Entering rest shows the rest image, plays a guide clip and starts the countdown in whole
        // seconds, for example 15000 ms gives 15.
        isResting = true;
        Glide.with(activity).load(currentTimeslice.path).into(delayView);
        delayView.setVisibility(View.VISIBLE);
        guidePlayer.play(6, new MusicPlayer.OnCompleteListener() {
            @Override
            public void onComplete(int resId) {

            }
        });
        delayView.startCountDown((int) (currentTimeslice.time / 1000));
    }

    private void hideDelay()
    {
        // Leaves rest mode, so start/pause drives the video again.
        isResting = false;
        delayView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCountDownFinish(boolean real)
    {
        // Only a countdown that really ran out ends the rest and restarts the video; a false flag
        // leaves the overlay as it is.
        if (real)
        {
            hideDelay();
            if (!videoPlayer.isPlaying())
                videoPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // Saves the whole course (full time and total calories) before reset clears progress. The
        // returned calorie is shown as a whole number, for example 87.6 shows as 88.
        float calorie = createAndSaveSport(true);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(0);
        format.setGroupingUsed(false);
        completeText.setText(format.format(calorie));

        // 设置统计数据为完成
        if (totalTime != 0)
        {
            // Shows the full course time and fills both progress bars; skipped when totalTime is
            // 0.
            currentTimeText.setText(generateTime(totalTime));
            progressBar.setProgress(1.f);
            videoController.setProgress(1.f);
        }

        if (musicPlayer != null)
            musicPlayer.pause();
        // reset re-prepares the same lists so the course can be run again; the button text returns
        // to start, and onPrepared makes the button usable.
        reset();
        startPauseButtonText.setText(R.string.start_training);
        startPauseButton.setBackgroundResource(R.drawable.yellow_button_level_selector);

        // 显示消耗的卡路里
        activity.showCompleteDialog(calorie);
    }

    @Override
    public void onProgressUpdate(long msec, long duration)
    {
        // Each tick first checks segment boundaries, then the one-shot cues, then the display;
        // msec and duration are in milliseconds.
        completeDuration = msec;
        progressIndex++;

        // On a new segment, a rest pauses the video and returns early, so no cues or display
        // updates run on that tick. A video segment restarts playback if needed and turns its
        // sound back on.
        if (isStart(msec))
        {
            if (currentTimeslice.isDelay())
            {
                showDelay();
                videoPlayer.pause();
                return;
            }
            else
            {
                if (!videoPlayer.isPlaying())
                    videoPlayer.start();
                videoPlayer.setVolume(videoVolume, videoVolume);
            }
        }
        else if (isNameEnd(msec))
        {
            // After a segment's name period the video's own sound stays muted until the next video
            // segment starts.
            videoPlayer.setVolume(0, 0);
        }

        if (isNeedPlayNumber(msec))
        {
            // Each cue flag is cleared before its sound plays, so the cue fires once even when
            // several ticks fall inside its time window.
            currentTimeslice.setNeedPlayNumber(false);
            numberPlayer.playNumber(currentTimeslice.repeatCount);
        }

        if (isNeedPlayCountDown(msec))
        {
            currentTimeslice.setNeedPlayCountDown(false);
            countdownPlayer.playCountdown();
        }

        if (isNeedPlayEncourage(msec))
        {
            currentTimeslice.setNeedPlayEncourage(false);
            guidePlayer.playEncourage();
        }

        // The display updates only on even ticks, and is skipped when duration is 0 because both
        // fractions divide by it.
        if (progressIndex % 2 == 0)
        {
            if (duration != 0)
            {
                // update progress
                currentTimeText.setText(generateTime(msec));

                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(0);
                format.setGroupingUsed(false);
                // Calories grow linearly with video position: totalCalorie 80 at msec 45000 of
                // duration 120000 gives 80 × 0.375 = 30.
                currentCalorie = (totalCalorie) * (msec) * 1.f / (duration);
                completeText.setText(format.format(currentCalorie));

                // The same fraction drives both bars, for example 45000 / 120000 gives 0.375.
                float progress = msec * 1.f / duration;
                progressBar.setProgress(progress);
                videoController.setProgress(progress);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        // Keys must match those read in onRestoreInstanceState. Timeslices are stored in their
        // Parcelable form, cue flags included; the current slice and the totals are not stored,
        // because prepare rebuilds them.
        outState.putLong("currentPosition", currentPosition);
        outState.putInt("currentState", currentState);
        outState.putLong("completeDuration", completeDuration);
        outState.putString("cacheDir", cacheDir.getAbsolutePath());
        outState.putParcelableArrayList("timesliceList", timesliceList);
        outState.putStringArrayList("playList", playList);
        outState.putStringArrayList("musicPathList", musicPathList);
        outState.putStringArrayList("musicNameList", musicNameList);
        outState.putInt("currentTimesliceIndex", currentTimesliceIndex);
        outState.putBoolean("isResting", isResting);
        outState.putBoolean("isFirstPlay", isFirstPlay);
        outState.putInt("restingTimeLeft", restingTimeLeft);
        outState.putFloat("videoVolume", videoVolume);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Each value falls back to its start default when its key is absent.
            currentPosition = savedInstanceState.getLong("currentPosition", 0);
            currentState = savedInstanceState.getInt("currentState", STATE_IDLE);
            completeDuration = savedInstanceState.getLong("completeDuration", 0);
            String path = savedInstanceState.getString("cacheDir", null);
            if (path != null)
                cacheDir = new File(path);
            timesliceList = savedInstanceState.getParcelableArrayList("timesliceList");
            playList = savedInstanceState.getStringArrayList("playList");
            musicPathList = savedInstanceState.getStringArrayList("musicPathList");
            musicNameList = savedInstanceState.getStringArrayList("musicNameList");
            currentTimesliceIndex = savedInstanceState.getInt("currentTimesliceIndex", 0);
            isResting = savedInstanceState.getBoolean("isResting");
            isFirstPlay = savedInstanceState.getBoolean("isFirstPlay");
            restingTimeLeft = savedInstanceState.getInt("restingTimeLeft", 0);
            videoVolume = savedInstanceState.getFloat("videoVolume", 0);

            // Re-prepares the player with the restored lists. prepare() seeks to the saved
            // position, then clears it. The restored slice index is kept.
            int restoredIndex = currentTimesliceIndex;
            // If playList was not restored, prepare returns false and the current slice is left
            // unchanged.
            if (prepare())
            {
                currentTimesliceIndex = restoredIndex;
                currentTimeslice = timesliceList.get(restoredIndex);
            }
        }
    }

    public void onDestroy()
    {
        // Releases each sound player that exists, then the video player.
        if (musicPlayer != null)
            musicPlayer.onDestroy();

        if (guidePlayer != null)
            guidePlayer.onDestroy();

        if (numberPlayer != null)
            numberPlayer.onDestroy();

        if (countdownPlayer != null)
            countdownPlayer.onDestroy();

        if (videoPlayer != null)
            videoPlayer.onDestroy();
    }

    public void onPause()
    {
        if (videoPlayer != null)
        {
            // Takes the remaining rest countdown and stops it while the activity is hidden;
            // onResume restarts it from this value.
            restingTimeLeft = delayView.getTimeLft();
            if (restingTimeLeft > 0)
                delayView.cancelCountDown();
            // Clamps a negative player position to 0 before it is used for seeking.
            currentPosition = videoPlayer.getCurrentPosition();
            if (currentPosition < 0)
                currentPosition = 0;

            if (guidePlayer.isPlaying())
                guidePlayer.pause();

            if (musicPlayer != null)
                musicPlayer.pause();
            // Marks the pause so onResume reloads the video and onPrepared restores the earlier
            // play state.
            currentActivityState = ACTIVITY_STATE_PAUSED;

        }
    }

    public void onResume()
    {
        if (videoPlayer != null)
        {
            // Paused during a rest: shows the current slice's rest image again and restarts the
            // countdown from the saved remainder; the video stays paused.
            if (isResting && restingTimeLeft > 0)
            {
                isResting = true;
                delayView.setVisibility(View.VISIBLE);
                Timeslice timeslice = timesliceList.get(currentTimesliceIndex);
                if (timeslice != null)
                    Glide.with(activity).load(timeslice.path).into(delayView);
                delayView.startCountDown(restingTimeLeft);

                if (musicPlayer != null)
                    musicPlayer.start();
            }
            else if (currentActivityState == ACTIVITY_STATE_PAUSED)
            {
                // Paused outside a rest: shows a loading dialog, seeks to the saved position and
                // resumes, and onPrepared closes the dialog when the player reports ready.
                activity.show(false, "正在加载...");
                    videoPlayer.seekTo(currentPosition);
                    videoPlayer.resume();

                    // 如果在播放过程中恢复，则隐藏掉预览的图
                    if (currentState == STATE_PLAYING)
                        delayView.setImageBitmap(null);
                    else
                    {
                        Bitmap bitmap = videoPlayer.getLastFrame();
                        if (bitmap != null)
                            delayView.setImageBitmap(bitmap);
                    }

            }
        }
    }

    /**
     * 点击开始、暂停按钮，暂停、播放按钮
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // The full-screen button flips the requested orientation between portrait and
            // landscape.
            case R.id.controller_screen_full:
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.controller_start_pause:
                // Ignored while the video is still preparing.
                if (currentState == STATE_PREPARING)
                    break;

                // During a rest the button pauses or resumes the countdown and music, not the
                // video.
                if (isResting)
                {
                    if (delayView.isPlaying())
                    {
                        delayView.pauseCountDown();
                        if (musicPlayer != null)
                            musicPlayer.pause();
                    }
                    else
                    {
                        delayView.resumeCountDown();
                        if (musicPlayer != null)
                            musicPlayer.start();
                    }
                }
                else
                {
                    // Outside a rest the checks run in this order: guide clip playing, guide
                    // paused from outside, video playing, and otherwise start.
                    if (guidePlayer.isPlayingGuide())
                    {
                        guidePlayer.pause();
                        videoController.setPlaying(false);
                    }
                    else if (guidePlayer.isPauseExternal()) {
                        guidePlayer.start();
                        videoController.setPlaying(true);
                    }
                    else if (videoPlayer.isPlaying())
                    {
                        currentState = STATE_PAUSED;
                        videoPlayer.pause();
                        if (musicPlayer != null)
                            musicPlayer.pause();
                        if (countdownPlayer.isPlaying())
                            countdownPlayer.pause();
                        videoController.setPlaying(false);
                    }
                    else
                    {
                        // The first start plays two guide clips with the button locked. The
                        // controller shows playing at once, but video, music and the PLAYING state
                        // start only in the completion callback.
                        if (isFirstPlay)
                        {
                            isFirstPlay = false;
                            startPauseButton.setClickable(false);
                            ArrayList<Integer> resList = new ArrayList<>(2);
                            resList.add(1);
                            resList.add(2);
                            guidePlayer.play(resList, new MusicPlayer.OnCompleteListener()
                            {
                                @Override
                                public void onComplete(int resId) {
                                    currentState = STATE_PLAYING;

                                    startPauseButton.setClickable(true);
                                    delayView.setImageBitmap(null);
                                    videoController.hide();
                                    videoPlayer.start();
                                    if (musicPlayer != null)
                                        musicPlayer.start();

                                    if (countdownPlayer.isPlaying())
                                        countdownPlayer.start();

                                    videoController.setPlaying(true);
                                }
                            });
                            videoController.setPlaying(true);
                        }
                        else
                        {
                            // Later starts resume the video directly and clear any still frame
                            // left on the overlay.
                            currentState = STATE_PLAYING;
                            delayView.setImageBitmap(null);
                            videoPlayer.start();
                            if (musicPlayer != null)
                                musicPlayer.start();
                            if (countdownPlayer.isPlaying())
                                countdownPlayer.start();
                            videoController.setPlaying(true);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    public boolean isUnsaved()
    {
        // True for any state except IDLE and PREPARED, so PREPARING, PLAYING and PAUSED all count
        // as unsaved.
        return currentState != STATE_IDLE && currentState != STATE_PREPARED;
    }

    public void finish()
    {
        if (currentState == STATE_IDLE || currentState == STATE_PREPARED)
            return;

        // Leaving early saves a partial record built from the elapsed position and the calories
        // shown so far.
        createAndSaveSport(false);
    }

    private float createAndSaveSport(boolean complete)
    {
        User user = ZKApplication.getUser_2();

        float time, calorie;
        // A complete run uses the course totals, an early exit uses completeDuration and
        // currentCalorie. Minutes are milliseconds / 60000, for example 90000 ms gives 1.5.
        if (complete)
        {
            time = totalTime / 1000.f / 60;
            calorie = totalCalorie;
        }
        else
        {
            time = completeDuration / 1000.f / 60;
            calorie = currentCalorie;
        }

        // Nothing is stored without a user, a positive calorie count, and a course with non-empty
        // name and id; the calorie is returned either way for display.
        if (user != null && calorie > 0 && course != null)
        {
            String courseName = course.name;
            String courseType = course.id;
            float aimCalorie = totalCalorie;

            if (!TextUtils.isEmpty(courseName) && !TextUtils.isEmpty(courseType))
            {
                Sport sport = SportFactory.create(user.userId, 20, courseType, courseName,
                        time, calorie, aimCalorie);
                SportCenter.getInstance(activity).addSport(sport);
            }
        }

        return calorie;
    }

    public void setVolume(float volume)
    {
        // Only stored here; it reaches the video player at the next video slice start or prepare.
        videoVolume = volume;
    }

    public float getVolume()
    {
        return videoVolume;
    }

    public float getGuideVolume()
    {
        // Without a guide player, the device media volume fraction is reported.
        return guidePlayer != null ? guidePlayer.getVolume() : getDefaultVolume();
    }

    public void setGuideVolume(float volume)
    {
        // The guide volume also sets the number player; the countdown player keeps its own level.
        if (guidePlayer != null)
            guidePlayer.setVolume(volume);

        if (numberPlayer != null)
            numberPlayer.setVolume(volume);
    }

    public float getMusicVolume()
    {
        return musicPlayer != null ? musicPlayer.getVolume() : getDefaultVolume();
    }

    public void setMusicVolume(float volume)
    {
        if (musicPlayer != null)
            musicPlayer.setVolume(volume);
    }

    public ArrayList<String> getMusicNameList()
    {
        return musicNameList;
    }

    public int getMusicIndex()
    {
        return currentMusicIndex;
    }

    public void setMusicIndex(int index)
    {
       // The index is stored even when no music player exists, and is passed on only when it
       // changes; its range is not checked here.
       if (currentMusicIndex != index)
       {
           currentMusicIndex = index;
           if (musicPlayer != null)
               musicPlayer.setMusicIndex(currentMusicIndex);
       }
    }

    private float getDefaultVolume()
    {
        // Requests media audio focus with no listener, then returns the current level over the
        // maximum, for example 7 of 15 gives about 0.47.
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        float volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.f / manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volume;
    }

    public boolean addResource(Course course, List<CourseResources> list)
    {
        // The course is kept even when the list is empty, so saves can use its name and id; only
        // section 1 resources are used.
        this.course = course;

        if (list == null || list.size() <= 0)
            return false;

        CourseResources resource;
        final int size = list.size();
        for (int i = 0; i < size; i++)
        {
            resource =  list.get(i);

            if (resource.sectionId == 1)
                addTimeslice(resource);
        }

        // A course with no video files fails here, so prepare finds at least one timeslice.
        if (isEmpty())
            return false;

        return prepare();
    }

    private void addTimeslice(CourseResources resources)
    {
        if (resources == null)
            return;

        if (timesliceList == null)
            timesliceList = new ArrayList<>();

        if (playList == null)
            playList = new ArrayList<>();

        if (resources.sectionId == 1)
        {
            // Video: the file is queued repeatCount times (0 counts as once), and a single slice
            // covers all repeats; duration 4000 with count 3 spans 12000 ms from the previous end.
            if (resources.type == 1) {

                // 视频资源做下重复
                int count = resources.repeatCount != 0 ? resources.repeatCount : 1;
                for (int i = 0; i < count; i++)
                {
                    playList.add(resources.path);
                }

                Timeslice timeslice = new Timeslice(resources.duration, count, calculateNextStartTime(), resources.stepName, resources.path, resources.calorie.floatValue());
                timesliceList.add(timeslice);
            }
            else if (resources.type == 2) {
                // Rest: the duration in milliseconds if it is set, else the time in seconds, for
                // example 15.5 gives 15500. It starts and ends at the previous end and takes no
                // video time.
                int time = resources.duration == 0 ? (int) (resources.time.floatValue() * 1000) : resources.duration;
                Timeslice timeslice = new Timeslice(time, calculateNextStartTime(), resources.path);
                timesliceList.add(timeslice);
            } else if (resources.type == 0) {
                // Music: keeps the path and a display name, defaulting to a numbered name such as
                // 曲目_3 for the third track.
                if (musicPathList == null)
                    musicPathList = new ArrayList<>();
                if (musicNameList == null)
                    musicNameList = new ArrayList<>();

                musicPathList.add(resources.path);
                String name = resources.getResourceName();
                if (TextUtils.isEmpty(name))
                    name = "曲目_" + (musicNameList.size() + 1);
                musicNameList.add(name);

            }


        }
    }

    public boolean isEmpty()
    {
        // Empty means no video files are queued, regardless of rests or music.
        return playList == null || playList.size() == 0;
    }

    public float getTotalCalorie()
    {
        return totalCalorie;
    }
    /**
     * ----------------------------------------
     * 解析倒计时事件
     * -----------------------------------------
     */
    private long calculateNextStartTime()
    {
        // Each slice starts where the previous one ended, and the first starts at 0.
        return timesliceList == null || timesliceList.size() == 0 ? 0 : timesliceList.get(timesliceList.size() - 1).end;
    }

    // 是否开始了一段新的运动
    private boolean isStart(long msec)
    {
        if (timesliceList == null)
            return false;

        // Takes the first later slice whose start is under 300 ms ahead of msec or already passed;
        // a rest at 12000 is picked at msec 11750 (250 < 300). A rest and the next video share one
        // start, so the tick after the rest selects the video.
        for (int i = currentTimesliceIndex + 1, size = timesliceList.size();  i < size; i++)
        {
            Timeslice timeslice = timesliceList.get(i);
            if (timeslice.start - msec < 300)
            {
                currentTimesliceIndex = i;
                currentTimeslice = timeslice;
                return true;
            }
        }

        return false;
    }

    private boolean isNameEnd(long msec)
    {
        // The name period is 310 ms per character plus 500 ms, so a four-character name at start 0
        // mutes the video from 1741 ms.
        if (currentTimeslice != null && msec > currentTimeslice.start + currentTimeslice.getNameDuration() + 500)
            return true;

        return false;
    }

    private boolean isNeedPlayNumber(long msec)
    {
        if (currentTimeslice == null)
            return false;

        // The repeat count plays within 300 ms of start + name period + 1200 ms, for example
        // between 2141 and 2739 ms for a four-character name at 0.
        if (Math.abs(currentTimeslice.start + currentTimeslice.getNameDuration() + 1200 - msec) < 300)
            return currentTimeslice.isNeedPlayNumber();

        return false;
    }

    private boolean isNeedPlayCountDown(long msec)
    {
        if (currentTimeslice == null)
            return false;

        Timeslice nextTimeslice = null;
        // The countdown only comes before a rest: it fires when less than 5400 ms remain in the
        // current slice and the next slice is a rest.
        if (currentTimesliceIndex + 1 < timesliceList.size())
            nextTimeslice = timesliceList.get(currentTimesliceIndex + 1);

        if (currentTimeslice.end - msec < 5400 && nextTimeslice != null && nextTimeslice.isDelay())
            return currentTimeslice.isNeedPlayCountDown();

        return false;
    }

    private boolean isNeedPlayEncourage(long msec)
    {
        if (currentTimeslice == null)
            return false;

        // Encouragement is due within 300 ms of the slice midpoint, for example 20000 for a slice
        // from 0 to 40000.
        if (Math.abs((currentTimeslice.start + currentTimeslice.end) / 2 - msec) < 300)
            return currentTimeslice.isNeedPlayEncourage();

        return false;
    }

    private long calculateTotalTime()
    {
        // Sums slice times, rests included, so it can exceed the video duration; 12000 ms of video
        // plus a 10000 ms rest gives 22000.
        long totalTime = 0;
        if (timesliceList == null)
            return 0;

        int size = timesliceList.size();

        for (int i = 0; i < size; i++)
        {
            totalTime += timesliceList.get(i).time;
        }

        return totalTime;
    }

    private float calculateTotalCalorie()
    {
        // Rest slices add 0, because their calorie is never set.
        float totalCalorie = 0;
        if (timesliceList == null)
            return 0;

        int size = timesliceList.size();

        for (int i = 0; i < size; i++)
        {
            totalCalorie += timesliceList.get(i).calorie;
        }

        return totalCalorie;
    }

    private boolean prepare()
    {
        if (videoPlayer == null || playList == null)
            return false;

        try
        {
            // The state stays PREPARING until onPrepared. Any exception sets it back to IDLE and
            // returns false.
            currentState = STATE_PREPARING;
            String[] urlList = new String[playList.size()];
            // All queued files go to the player as one sequence, together with the cache folder
            // path.
            videoPlayer.setVideoUri(playList.toArray(urlList), cacheDir.getAbsolutePath());
            videoPlayer.setVolume(videoVolume, videoVolume);

            // A saved position is used once and then cleared, so a later prepare starts from 0.
            if (currentPosition != 0)
            {
                videoPlayer.seekTo(currentPosition);
                currentPosition = 0;
            }

            if (musicPathList != null && musicPathList.size() > 0)
            {
                // The music player is created once and reused, receiving the path list on each
                // prepare.
                if (musicPlayer == null)
                    musicPlayer = new MusicPlayer(activity);
                musicPlayer.setMusicPath(musicPathList);
            }

            // Playback restarts at the first slice, and the totals are recomputed from the current
            // lists.
            currentTimeslice = timesliceList.get(0);
            currentTimesliceIndex = 0;
            totalTime = calculateTotalTime();
            totalCalorie = calculateTotalCalorie();
            endTimeText.setText(generateTime(totalTime));
            // Arms the guide intro and shows the button spinner until onPrepared hides it.
            isFirstPlay = true;
            startPauseButtonProgressBar.setVisibility(View.VISIBLE);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            currentState = STATE_IDLE;
            return false;
        }
    }

    private void reset()
    {
        // Clears progress and re-arms each slice's cue flags so a second run plays all cues again,
        // then re-prepares.
        completeDuration = currentPosition = 0;
        currentTimeslice = timesliceList.get(0);
        currentTimesliceIndex = 0;
        progressIndex = 0;
        isFirstPlay = true;
        currentState = STATE_IDLE;

        final int size = timesliceList.size();
        for (int i = 0; i < size; i++)
        {
            timesliceList.get(i).reset();
        }

        prepare();
    }

    /**
     * One course segment on the video timeline in milliseconds. Video segments span duration ×
     * repeats; rest segments have end equal to start and a separate time for the countdown. The
     * three flags make each cue one-shot until reset.
     */
    public static class Timeslice implements Parcelable
    {
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_DELAY = 2;

        long duration;      // 单个运动的时长（单位：毫秒）
        long time;          // 单段运动的时长（单位：毫秒）
        int repeatCount;    // 每段运动的重复次数
        long start;         // 开始时间（毫秒）
        long end;           // 结束时间（毫秒）
        int type;           // 运动类型（运动，休息）
        String name;        // 名称
        String path;        // 休息图的播放地址
        float calorie;      // 卡路里
        boolean isNeedPlayNumber = true;
        boolean isNeedPlayCountDown = true;
        boolean isNeedPlayEncourage = true;

        /**
         * Fields are read in exactly the order writeToParcel writes them, with booleans as ints.
         */
        public static final Creator<Timeslice> CREATOR = new Creator<Timeslice>(){

            @Override
            public Timeslice createFromParcel(Parcel source) {
                Timeslice timeslice = new Timeslice();
                timeslice.duration = source.readLong();
                timeslice.time = source.readLong();
                timeslice.repeatCount = source.readInt();
                timeslice.start = source.readLong();
                timeslice.end = source.readLong();
                timeslice.type = source.readInt();
                timeslice.name = source.readString();
                timeslice.path = source.readString();
                timeslice.calorie = source.readFloat();
                timeslice.isNeedPlayNumber = source.readInt() != 0;
                timeslice.isNeedPlayCountDown = source.readInt() != 0;
                timeslice.isNeedPlayEncourage = source.readInt() != 0;
                return timeslice;
            }

            @Override
            public Timeslice[] newArray(int size) {
                return new Timeslice[size];
            }
        };
        public Timeslice() {}

        /**
         * Video segment: time and end follow from duration × repeatCount; the path argument is not
         * stored.
         */
        public Timeslice(long duration, int repeatCount, long start, String name, String path, float calorie)
        {
            this.duration = duration;
            this.time = duration * repeatCount;
            this.repeatCount = repeatCount;
            this.start = start;
            this.end = this.start + this.time;
            this.type = TYPE_VIDEO;
            this.name = name;
            this.calorie = calorie;
        }

        /**
         * Rest segment: zero length on the video timeline, with time as the rest length.
         */
        public Timeslice(long time, long start, String path)
        {
            this.time = time;
            this.start = start;
            this.end = this.start;
            this.type = TYPE_DELAY;
            this.path = path;
        }

        public void reset()
        {
            isNeedPlayNumber = true;
            isNeedPlayCountDown = true;
            isNeedPlayEncourage = true;
        }

        public boolean isDelay()
        {
            return type == TYPE_DELAY;
        }

        public long getNameDuration()
        {
            // 310 ms per character, for example 5 characters give 1550.
            return name != null ? name.length() * 310 : 0;
        }

        public void setNeedPlayNumber(boolean isNeedPlayNumber)
        {
            this.isNeedPlayNumber = isNeedPlayNumber;
        }

        /**
         * Needs more than one repeat and a time above the name period + 3000 ms; a four-character
         * name (1240) needs more than 4240 ms.
         */
        public boolean isNeedPlayNumber()
        {
            // 重复多于一次且时长足够时才报数
            return isNeedPlayNumber && repeatCount > 1 && time > getNameDuration() + 1000 + 2000;
        }

        public void setNeedPlayCountDown(boolean isNeedPlayCountDown)
        {
            this.isNeedPlayCountDown = isNeedPlayCountDown;
        }

        public boolean isNeedPlayCountDown()
        {
            // Only slices longer than 10 seconds get the countdown.
            return isNeedPlayCountDown && time > 10000;
        }

        public void setNeedPlayEncourage(boolean isNeedPlayEncourage)
        {
            this.isNeedPlayEncourage = isNeedPlayEncourage;
        }

        public boolean isNeedPlayEncourage()
        {
            // 超过30秒才需要说鼓励话语
            return isNeedPlayEncourage && time > 30000;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match createFromParcel.
            dest.writeLong(duration);
            dest.writeLong(time);
            dest.writeInt(repeatCount);
            dest.writeLong(start);
            dest.writeLong(end);
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeString(path);
            dest.writeFloat(calorie);
            dest.writeInt(isNeedPlayNumber ? 1 : 0);
            dest.writeInt(isNeedPlayCountDown ? 1 : 0);
            dest.writeInt(isNeedPlayEncourage ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static String generateTime(long time) {
        // Truncates to whole seconds and shows hours only when nonzero: 3725000 gives 01:02:05,
        // and 125000 gives 02:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds) :
                String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
    }

}
