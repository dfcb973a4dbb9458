/*
 * Runs a guided workout course on top of a video player: addResource turns course resources into
 * an ordered list of video entries and rest entries, then play or the start/pause button walks
 * that list one entry at a time. Each video entry is preceded by guide audio, and the completion
 * callback advances to the next entry, while a rest entry shows a countdown view whose finish
 * callback does the same. Progress callbacks drive spoken cues, the elapsed-time and calorie
 * display and the progress bars from the shared counters index, completeDuration, totalTime and
 * totalCalorie. The activity must forward its pause, resume, save, restore and destroy calls so
 * that the current entry, position and rest countdown survive, and a finished or abandoned session
 * is recorded as a Sport.
 */
package com.zaltarex.sport.model;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.media.MusicPlayer;
import com.zaltarex.sport.CourseStartActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.bean.Movement;
import com.zaltarex.sport.bean.Playable;
import com.zaltarex.sport.bean.PlayableDealay;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.ColorProgressBar;
import com.zaltarex.view.VideoController;
import com.zaltarex.view.VideoDelayView;

import io.vov.vitamio.MediaMetadataRetriever;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoPlayer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener: the constructor registers it for completion, error, progress and both
 * countdown callbacks, while the click handler is not registered here.
 */
public class CourseVideoPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        VideoPlayer.OnProgressUpdateListener, VideoDelayView.OnCountDownFinishListener,
        VideoDelayView.OnCountDownListener, View.OnClickListener {

    /**
     * Playback states kept in currentState; only PLAYING and PAUSED count as an unsaved session in
     * isUnsaved and finish.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    /**
     * Values for currentActivityState, set by onPause and onResume; onResume only reseeks the
     * video when the state is PAUSED.
     */
    private static final int ACTIVITY_STATE_PAUSED = 11;
    private static final int ACTIVITY_STATE_RESUME = 12;

    private VideoPlayer videoPlayer;
    private VideoController videoController;
    private ColorProgressBar progressBar;
    /**
     * Shows rest countdowns and also serves as the still-image surface for first frames and paused
     * frames.
     */
    private VideoDelayView delayView;
    private TextView currentTimeText;
    private TextView endTimeText;
    private TextView completeCalorieText;
    private TextView totalCalorieText;

    private CourseStartActivity activity;

    /**
     * Ordered course entries, each a group of movement videos or a PlayableDealay rest; it is also
     * parcelled whole into the saved state.
     */
    private ArrayList<Playable> videoList = new ArrayList<Playable>();

    /**
     * Millisecond position to seek to when an entry loads; onPause captures it and play or prepare
     * reset it to 0 after seeking.
     */
    private long currentPosition = 0;
    private MusicPlayer guidePlayer;
    private MusicPlayer musicPlayer;
    private MusicPlayer numberPlayer;
    private MusicPlayer countdownPlayer;
    private int currentState = STATE_IDLE;
    private int currentActivityState = STATE_IDLE;

    private File cacheDir;
    /**
     * Always one past the entry being played: play(i) and prepare(i) store i and then increment,
     * so the current entry is videoList.get(index - 1) and the next is videoList.get(index).
     */
    private int index = 0;
    /**
     * Milliseconds of entries already finished, added to the player position to give course-wide
     * elapsed time.
     */
    private long completeDuration = 0;
    private Playable currentPlayable;
    /**
     * Calories shown for the elapsed time, used when an unfinished session is saved.
     */
    private float currentCalorie = 0;
    /**
     * Declared duration of the current entry; once the player position passes it, the video is
     * muted.
     */
    private long currentDuration = 0;
    /**
     * One-shot flags set when an entry loads and cleared by onProgressUpdate when the matching cue
     * fires, so each cue plays at most once per entry.
     */
    private boolean needCheckVolume = false;
    private boolean needPlayNumberVoice = false;
    private boolean needPlayCountdownVoice = false;
    private boolean needPlayEncourageVoice = false;

    private Button startPauseButton;
    private Course course;

    /**
     * True until the intro guide audio has been started; the first start press plays that audio
     * before the video.
     */
    private boolean isFirstPlay = true;
    private boolean isResting = false;
    private int restingTimeLeft = 0;
    private ArrayList<String> musicPathList;
    private ArrayList<String> musicNameList;
    private int currentMusicIndex = 0;
    /**
     * Course totals summed by addResource: calories and movement time in milliseconds.
     */
    private float totalCalorie = 0;
    private long totalTime = 0;
    /**
     * Video volume from 0 to 1; it starts at the system music stream ratio.
     */
    private float videoVolume = 0;

    public CourseVideoPlayer(CourseStartActivity ac, VideoPlayer videoPlayer, VideoController videoController, ColorProgressBar progressBar,
                             VideoDelayView delayView, TextView currentTime, TextView totalTime, TextView completeCalorie, TextView totalCalorie,
                             Button startPause) {
        this.activity = ac;
        this.videoPlayer = videoPlayer;
        this.videoController = videoController;
        this.progressBar = progressBar;
        this.delayView = delayView;
        this.currentTimeText = currentTime;
        this.endTimeText = totalTime;
        this.completeCalorieText = completeCalorie;
        this.totalCalorieText = totalCalorie;
        this.startPauseButton = startPause;

        this.videoPlayer.setOnCompletionListener(this);
        this.videoPlayer.setOnErrorListener(this);
        this.videoPlayer.setOnProgressUpdateListener(this);
        this.delayView.setOnCountDownFinishListener(this);
        this.delayView.setOnCountDownListener(this);

        // Picks a cache directory for the player: a cache folder under the OBB directory, else the
        // external cache directory, else, further down, the internal cache directory. For example
        // a non-null OBB directory gives its cache subfolder, created here if missing.
        cacheDir = activity.getObbDir();

        if (cacheDir == null) {
            cacheDir = activity.getExternalCacheDir();
        } else {
            cacheDir = new File(cacheDir, "cache");
        }

        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdir();
        }

        cacheDir = (cacheDir == null ? activity.getCacheDir() : cacheDir);

        // getDefaultVolume also requests audio focus for the music stream.
        videoVolume = getDefaultVolume();

        // The voice players are built from bundled raw audio; the music player is only created
        // later by addResource.
        guidePlayer = MusicPlayer.create(ac, R.raw.sport);
        numberPlayer = MusicPlayer.create(ac, R.raw.number);

        countdownPlayer = MusicPlayer.create(ac, R.raw.countdown);

    }

    /**
     * 添加视频资源
     */
    public void addVideo(String name, ArrayList<Movement> amountVideoList) {
        // A null or empty movement list adds nothing, so each video entry holds at least one
        // movement.
        if (amountVideoList != null && amountVideoList.size() > 0) {
            Playable playable = new Playable();
            playable.addVideo(amountVideoList);
            playable.setName(name);
            videoList.add(playable);
        }
    }

    /**
     * 添加延时
     */
    public void addDelay(int delay, String file) {
        // Zero or negative rest times are dropped, so a rest entry always has a positive time.
        if (delay > 0) {
            Playable playable = new PlayableDealay(delay, file);
            videoList.add(playable);
        }
    }

    /**
     * 判断视频列表是否为空
     */
    public boolean isEmpty() {
        if (videoList == null || videoList.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * 播放视频
     */
    public void play() {
        // Clearing isFirstPlay keeps the start button from replaying the intro audio; the intro
        // then hands off to play(0) through its completion callback.
        isFirstPlay = false;
        endTimeText.setText(generateTime(totalTime));
        ArrayList<Integer> autioList = new ArrayList<Integer>(2);
        autioList.add(1);
        autioList.add(2);
        guidePlayer.play(autioList, new MusicPlayer.OnCompleteListener() {
            @Override
            public void onComplete(int index) {
                play(0);
            }
        });
    }

    /**
     * 播放视频
     */
    private void play(int i) {
        // Empty lists or out-of-range indexes return without touching the player.
        if (videoList == null || videoList.size() <= 0 || i < 0 || i >= videoList.size()) {
            return;
        }

        // Starting from the first entry resets both progress bars.
        if (i == 0) {
            progressBar.setProgress(0.0f);
            videoController.setProgress(0.0f);
        }

        index = i;

        // Reads entry i and leaves index at i + 1, the position the completion and countdown
        // callbacks continue from.
        this.currentPlayable = videoList.get(index++);
        // A rest entry hands off to the countdown view, whose finish callback resumes with
        // play(index).
        if (this.currentPlayable instanceof PlayableDealay) {
            playDelay(this.currentPlayable);
            return;
        } else {
            isResting = false;
        }

        // The cache directory is re-created if it was removed, since setVideoUri below is given
        // its path.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The repeat count is spoken only for entries with more than one repetition.
        if (currentPlayable.getRepeatCount() > 1) {
            needPlayNumberVoice = true;
        }

        needPlayEncourageVoice = true;
        needCheckVolume = true;
        currentDuration = this.currentPlayable.getDuration();

        // 判断延时前具备播放口令的条件
        if (index < videoList.size()) {
            Playable playable = videoList.get(index);
            if (playable != null && playable.isDelay()) {
                // The countdown voice is armed only when the next entry is a rest and this entry
                // repeats three or more times; for example a count of 2 before a rest gets no
                // countdown.
                if (this.currentPlayable.getRepeatCount() > 2) {
                    needPlayCountdownVoice = true;
                }
            }
        }

        videoPlayer.setVideoUri(currentPlayable.getDataSource(), cacheDir.getAbsolutePath());
        videoPlayer.setVolume(videoVolume, videoVolume);
        // The player is paused right after loading so the optional seek and the guide audio run
        // before playback begins.
        videoPlayer.pause();

        // A saved position from onPause or restore is applied once and then cleared so later
        // entries start at 0.
        if (currentPosition != 0) {
            videoPlayer.seekTo(currentPosition);
            currentPosition = 0;
        }

        // Videos longer than five seconds are introduced by guide audio and start only when it
        // completes; shorter ones start at once, and in both cases currentState becomes PLAYING
        // only as the video starts.
        if (videoPlayer.getDuration() > 5 * 1000) {
            guidePlayer.play(3, new MusicPlayer.OnCompleteListener() {
                @Override
                public void onComplete(int index) {
                    currentState = STATE_PLAYING;
                    videoPlayer.start();
                }
            });
        } else {
            currentState = STATE_PLAYING;
            videoPlayer.start();
        }

    }

    /**
     * Loads entry i without starting it, mirroring play(i), so a later start press can begin
     * playback. A rest entry is skipped by recursing to the next index, so consecutive rests are
     * all passed over and a trailing rest loads no video.
     */
    private void prepare(int i) {
        if (videoList == null || videoList.size() <= 0 || i < 0 || i >= videoList.size()) {
            return;
        }

        if (i == 0) {
            progressBar.setProgress(0.0f);
            videoController.setProgress(0.0f);
        }

        index = i;

        currentPlayable = videoList.get(index++);
        if (currentPlayable instanceof PlayableDealay) {
            prepare(i + 1);
        } else {
            // PREPARED is set before loading, which keeps isUnsaved false until playback actually
            // starts.
            currentState = STATE_PREPARED;

            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdir();
            }
            if (currentPlayable.getRepeatCount() > 1) {
                needPlayNumberVoice = true;
            }
            needPlayEncourageVoice = true;
            needCheckVolume = true;
            currentDuration = currentPlayable.getDuration();

            // 判断延时前具备播放口令的条件
            if (index < videoList.size()) {
                Playable playable = videoList.get(index);
                if (playable != null && playable.isDelay()) {
                    if (currentPlayable.getRepeatCount() > 2) {
                        needPlayCountdownVoice = true;
                    }
                }
            }

            videoPlayer.setVideoUri(currentPlayable.getDataSource(), cacheDir.getAbsolutePath());
            videoPlayer.setVolume(videoVolume, videoVolume);

            if (currentPosition != 0) {
                videoPlayer.seekTo(currentPosition);
                currentPosition = 0;
            }
        }

    }

    /**
     * Shows the rest image in the countdown view, plays a guide cue and starts the countdown with
     * the rest time divided by 1000; nothing waits on the cue, so the countdown runs alongside it.
     */
    private void playDelay(Playable playable) {
        if (playable != null) {
            isResting = true;
            delayView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(playable.getPath()).into(delayView);
            guidePlayer.play(6, new MusicPlayer.OnCompleteListener() {
                @Override
                public void onComplete(int index) {

                }
            });
            delayView.startCountDown(playable.getTime() / 1000);
        }
    }

    /**
     * Resets to the first entry in the idle state and marks the intro as due again; used after
     * loading resources and after the course ends.
     */
    private void prepare() {
        isFirstPlay = true;
        endTimeText.setText(generateTime(totalTime));
        currentState = STATE_IDLE;
        prepare(0);
    }

    /**
     * 播放完毕
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // 计算完成时间
        Playable playable = videoList.get(index - 1);
        // Apart from a final rest, whose time is cleared below, only video entries get here, so
        // rest time never adds to completeDuration. This matches totalTime (movement time only).
        completeDuration += playable.getTime();
        // Clearing the per-entry duration and position means the next entry starts at 0 and no
        // pending seek carries over.
        currentDuration = 0;
        currentPosition = 0;

        // index already points past the finished entry, so play(index) continues with the next
        // one, which may be a rest.
        if (index < videoList.size()) {
            play(index);
        } else {
            // 计算卡路里
            float calorie = createAndSaveSport(true);
            // A terminal save records the full course time and calories whatever was watched; the
            // result is shown rounded to whole numbers without grouping, so 152.6 shows as 153.
            NumberFormat f = NumberFormat.getInstance();
            f.setMaximumFractionDigits(0);
            f.setGroupingUsed(false);
            completeCalorieText.setText(f.format(calorie));
            // completeDuration is reset so a restarted course counts from zero, and the bars are
            // set to full explicitly.
            completeDuration = 0;

            if (totalTime != 0) {
                currentTimeText.setText(generateTime(totalTime));
                progressBar.setProgress(1.0f);
                videoController.setProgress(1.0f);
            }

            if (musicPlayer != null) {
                musicPlayer.pause();
            }

            // prepare() rewinds to the first entry in the idle state, so the next start press
            // replays the intro and the whole course.
            prepare();
            startPauseButton.setText(R.string.start_training);
            startPauseButton.setBackgroundResource(R.drawable.yellow_button_level_selector);

            activity.showCompleteDialog(calorie);
        }
    }

    @Override
    public void onCountDownFinish(boolean isSkip) {
        // A skip only hides the rest view; it does not advance to the next entry here.
        if (isSkip) {
            delayView.setVisibility(View.INVISIBLE);
        } else {
            isResting = false;
            restingTimeLeft = 0;
            // index is already past the rest entry, so play(index) starts the entry after it.
            if (index < videoList.size()) {
                play(index);
            } else {
                // The course ended on a rest, so it is completed here.
                onCompletion(null);
            }
        }
    }

    @Override
    public void onCountDown(long time) {
    }

    /**
     * 更新播放进度
     */
    @Override
    public void onProgressUpdate(long currentPosition, long duration) {
        // Mutes the video once its position passes the entry's declared duration; the flag makes
        // this happen once per entry, and the next entry restores videoVolume when it loads.
        if (needCheckVolume && currentPosition > currentDuration) {
            videoPlayer.setVolume(0.0f, 0.0f);
            needCheckVolume = false;
        }

        // The repetition count is spoken one second after the entry name's duration, and only if
        // the clip is more than three seconds longer than the name; for example with a 2000 ms
        // name the clip must exceed 5000 ms and the count plays past 3000 ms.
        if (duration > currentPlayable.getNameDuration()
                + 1000 + 1000 * 2 && needPlayNumberVoice) {
            if (currentPosition > currentPlayable.getNameDuration()
                    + 1000) {
                needPlayNumberVoice = false;
                numberPlayer.playNumber(currentPlayable.getRepeatCount());
            }
        }

        // For clips over ten seconds the countdown cue fires when less than 5.4 seconds remain,
        // e.g. at position 15000 of a 20000 ms clip, with 5000 ms left.
        if (duration > 10 * 1000 && needPlayCountdownVoice) {
            long temp = duration - currentPosition;
            if (temp < 5400) {
                needPlayCountdownVoice = false;
                countdownPlayer.playCountdown();
            }
        }

        // 超过30秒且已过一半时还没鼓励提醒
        if (duration > 30 * 1000 && needPlayEncourageVoice) {
            if (currentPosition > (duration / 2)) {
                needPlayEncourageVoice = false;
                guidePlayer.playEncourage();
            }
        }

        // Elapsed course time is finished time plus this clip's position, and calories scale with
        // it: with 100 calories over 600000 ms, 150000 ms elapsed shows 25 and sets the bars to
        // 0.25. A totalTime of 0 skips the update, so there is no division by zero.
        if (totalTime != 0) {
            long currentTime = completeDuration + currentPosition;
            currentTimeText.setText(generateTime(currentTime));
            NumberFormat f = NumberFormat.getInstance();
            f.setMaximumFractionDigits(0);
            f.setGroupingUsed(false);
            currentCalorie = totalCalorie * currentTime * 1.0f / totalTime;
            completeCalorieText.setText(f.format(currentCalorie));

            float percent = currentTime * 1.0f / totalTime;
            this.progressBar.setProgress(percent);
            this.videoController.setProgress(percent);
        }
    }

    /**
     * 处理播放异常
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true reports the error as handled, so the completion listener is not run.
        return true;
    }

    /**
     * Saves the whole playback state into the bundle; currentPosition and restingTimeLeft hold
     * whatever onPause last captured.
     */
    public void onSaveInstanceState(Bundle outState) {

        outState.putLong("currentPosition", currentPosition);
        outState.putInt("currentState", currentState);
        outState.putInt("currentActivityState", currentActivityState);
        outState.putLong("completeDuration", completeDuration);
        outState.putParcelableArrayList("videoList", videoList);
        outState.putString("cacheDir", cacheDir.getAbsolutePath());
        // index is stored minus one so that restore points at the current entry rather than the
        // next one.
        outState.putInt("index", index - 1);
        outState.putBoolean("isFirstPlay", isFirstPlay);
        outState.putBoolean("isResting", isResting);
        outState.putInt("restingTimeLeft", restingTimeLeft);
        outState.putParcelable("course", course);
        outState.putStringArrayList("musicPathList", musicPathList);
        outState.putStringArrayList("musicNameList", musicNameList);
        outState.putInt("currentMusicIndex", currentMusicIndex);
        outState.putFloat("totalCalorie", totalCalorie);
        outState.putLong("totalTime", totalTime);
        outState.putFloat("videoVolume", videoVolume);

    }

    /**
     * Reads back the saved fields with defaults, then reloads the saved entry: play(index) if it
     * was playing, otherwise prepare(index). play seeks to the restored position and, for clips
     * over five seconds, replays the guide cue first; a saved rest entry is restarted by play,
     * while prepare skips past it.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getLong("currentPosition", 0);
            currentState = savedInstanceState.getInt("currentState", STATE_IDLE);
            currentActivityState = savedInstanceState.getInt("currentActivityState", STATE_IDLE);
            completeDuration = savedInstanceState.getLong("completeDuration", 0);
            videoList = savedInstanceState.getParcelableArrayList("videoList");
            String dir = savedInstanceState.getString("cacheDir", null);
            if (dir != null) {
                cacheDir = new File(dir);
            }
            index = savedInstanceState.getInt("index", 0);
            isFirstPlay = savedInstanceState.getBoolean("isFirstPlay");
            isResting = savedInstanceState.getBoolean("isResting");
            restingTimeLeft = savedInstanceState.getInt("restingTimeLeft", 0);
            course = savedInstanceState.getParcelable("course");
            musicPathList = savedInstanceState.getStringArrayList("musicPathList");
            musicNameList = savedInstanceState.getStringArrayList("musicNameList");
            currentMusicIndex = savedInstanceState.getInt("currentMusicIndex", 0);
            totalCalorie = savedInstanceState.getFloat("totalCalorie", 0);
            totalTime = savedInstanceState.getLong("totalTime", 0);
            // The default argument is evaluated even when the key exists, so audio focus is
            // requested on every restore.
            videoVolume = savedInstanceState.getFloat("videoVolume", getDefaultVolume());

            if (videoPlayer != null) {
                if (currentState == STATE_PLAYING) {
                    play(index);
                } else {
                    prepare(index);
                }
            }
        }

    }

    /**
     * Releases every audio player and the video player; the music player may not exist if the
     * course had no music.
     */
    public void onDestroy() {
        if (musicPlayer != null) {
            musicPlayer.onDestroy();
        }

        if (guidePlayer != null) {
            guidePlayer.onDestroy();
        }

        if (numberPlayer != null) {
            numberPlayer.onDestroy();
        }

        if (countdownPlayer != null) {
            countdownPlayer.onDestroy();
        }

        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
    }

    /**
     * Captures what onResume and onSaveInstanceState need: the remaining rest time, cancelling a
     * running countdown, and the video position, clamped to 0 when the player reports a negative
     * value. Guide and music audio are paused; the number and countdown voices are not touched.
     */
    public void onPause() {
        if (videoPlayer != null) {
            restingTimeLeft = delayView.getTimeLft();
            if (restingTimeLeft > 0) {
                delayView.cancelCountDown();
            }
            currentPosition = videoPlayer.getCurrentPosition();
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (guidePlayer.isPlaying()) {
                guidePlayer.pause();
            }
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
            currentActivityState = ACTIVITY_STATE_PAUSED;
        }
    }

    /**
     * A rest with time left restarts the countdown from the captured value, redrawing the rest
     * image from the entry at index - 1. Otherwise, only after a matching onPause, the video is
     * reseeked and resumed, then started if it was playing or shown frozen on its last frame if
     * not.
     */
    public void onResume() {
        if (videoPlayer != null) {
            if (isResting && restingTimeLeft > 0) {
                isResting = true;
                delayView.setVisibility(View.VISIBLE);
                Playable playable = videoList.get(index - 1);
                if (playable != null && playable instanceof PlayableDealay) {
                    Glide.with(activity).load(playable.getPath()).into(delayView);
                }
                delayView.startCountDown(restingTimeLeft);
                if (musicPlayer != null) {
                    musicPlayer.start();
                }
            } else if (currentActivityState == ACTIVITY_STATE_PAUSED) {
                currentActivityState = ACTIVITY_STATE_RESUME;
                videoPlayer.seekTo(currentPosition);
                videoPlayer.resume();
                if (currentState == STATE_PLAYING) {
                    delayView.setImageBitmap(null);
                    videoPlayer.start();
                    if (musicPlayer != null) {
                        musicPlayer.start();
                    }
                } else {
                    Bitmap bitmap = videoPlayer.getLastFrame();
                    if (bitmap != null) {
                        delayView.setImageBitmap(bitmap);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controller_screen_full:
                // Toggles between portrait and landscape based on the current configuration.
                if (activity.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.controller_start_pause:
                // Start and pause do not need a music player; addResource creates one only when
                // the course lists music tracks.
                if (videoPlayer != null) {
                    // During a rest the button pauses or resumes the countdown and the music
                    // together.
                    if (isResting) {
                        if (delayView.isPlaying()) {
                            delayView.pauseCountDown();
                            if (musicPlayer != null) {
                                musicPlayer.pause();
                            }
                        } else {
                            delayView.resumeCountDown();
                            if (musicPlayer != null) {
                                musicPlayer.start();
                            }
                        }
                    } else {
                        // Outside a rest the checks run in order: guide audio that is playing is
                        // paused, externally paused guide audio resumes, a playing video is
                        // paused, and only otherwise does playback start.
                        if (guidePlayer.isPlayingGuide()) {
                            // 正在播放指示音暂停
                            guidePlayer.pause();
                            videoController.setPlaying(false);
                        } else if (guidePlayer.isPauseExternal()) {
                            // 继续播放指示音
                            guidePlayer.start();
                            videoController.setPlaying(true);
                        } else if (videoPlayer.isPlaying()) {
                            currentState = STATE_PAUSED;
                            videoPlayer.pause();
                            if (musicPlayer != null) {
                                musicPlayer.pause();
                            }
                            if (countdownPlayer.isPlaying()) {
                                countdownPlayer.pause();
                            }
                            videoController.setPlaying(false);
                        } else {
                            // The first start plays the intro audio and disables the button until
                            // it finishes, so a second press cannot start the video early; the
                            // controller shows playing at once.
                            if (isFirstPlay) {
                                isFirstPlay = false;
                                startPauseButton.setClickable(false);
                                ArrayList<Integer> autioList = new ArrayList<Integer>(2);
                                autioList.add(1);
                                autioList.add(2);
                                guidePlayer.play(autioList, new MusicPlayer.OnCompleteListener() {
                                    @Override
                                    public void onComplete(int index) {
                                        currentState = STATE_PLAYING;
                                        startPauseButton.setClickable(true);
                                        delayView.setImageBitmap(null);
                                        videoController.hide();
                                        videoPlayer.start();
                                        if (musicPlayer != null) {
                                            musicPlayer.start();
                                        }
                                        if (countdownPlayer.isPlaying()) {
                                            countdownPlayer.start();
                                        }
                                        videoController.setPlaying(true);
                                    }
                                });
                                videoController.setPlaying(true);
                            } else {
                                // Later starts resume the loaded entry directly, clearing any
                                // frozen frame from the countdown view.
                                currentState = STATE_PLAYING;
                                delayView.setImageBitmap(null);
                                videoPlayer.start();
                                if (musicPlayer != null) {
                                    musicPlayer.start();
                                }
                                if (countdownPlayer.isPlaying()) {
                                    countdownPlayer.start();
                                }
                                videoController.setPlaying(true);
                            }
                        }
                    }
                }

                break;
        }
    }

    public boolean isUnsaved() {
        // True once playback has started, PLAYING or PAUSED; idle and merely prepared sessions
        // have nothing to save.
        return currentState != STATE_IDLE && currentState != STATE_PREPARED;
    }

    public void finish() {
        // Records the partial session with the elapsed time and calories reached so far.
        if (currentState != STATE_IDLE && currentState != STATE_PREPARED) {
            createAndSaveSport(false);
        }
    }

    /**
     * Builds the session record: a terminal save uses the full course time and totalCalorie, a
     * partial save uses completeDuration (finished entries only) and currentCalorie. Duration is
     * in minutes, so 90000 ms gives 1.5. Nothing is saved without a user, a positive calorie
     * count, a course, or a non-empty course name and id, yet the calorie value is always returned
     * for display.
     */
    public float createAndSaveSport(boolean isTerminal) {
        User user = ZKApplication.getUser_2();
        float duration = 0, calorie = 0;
        if (isTerminal) {
            duration = totalTime / 1000.0f / 60.0f;
            calorie = totalCalorie;
        } else {
            duration = completeDuration / 1000.0f / 60.0f;
            calorie = currentCalorie;
        }

        if (user != null && calorie > 0 && course != null) {
            String name = course.name;
            String courseId = course.id;
            float totalCalorie = this.totalCalorie;
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(courseId)) {
                Sport sport = SportFactory.create(user.userId, 20, courseId, name, duration, calorie, totalCalorie);
                SportCenter sportCenter = SportCenter.getInstance(activity);
                sportCenter.addSport(sport);
            }
        }
        return calorie;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up, dropping the fraction of a
     * second: 125000 gives 02:05 and 3725000 gives 01:02:05.
     */
    public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds) :
                String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * 设置视频音量
     */
    public void setVolume(float volume) {
        // Only stored; it takes effect when the next entry loads, since play and prepare apply
        // videoVolume to the player.
        videoVolume = volume;
    }

    public float getVolume() {
        return videoVolume;
    }

    public float getGuideVolume() {
        // Without a guide player this falls back to the system music volume ratio, which also
        // requests audio focus.
        if (guidePlayer != null) {
            return guidePlayer.getVolume();
        }
        return getDefaultVolume();
    }

    public void setGuideVolume(float volume) {
        // Sets the guide and number voices together; the countdown voice keeps its own volume.
        if (guidePlayer != null) {
            guidePlayer.setVolume(volume);
        }
        if (numberPlayer != null) {
            numberPlayer.setVolume(volume);
        }
    }

    public float getMusicVolume() {
        if (musicPlayer != null) {
            return musicPlayer.getVolume();
        }
        return getDefaultVolume();
    }

    public void setMusicVolume(float volume) {
        if (musicPlayer != null) {
            musicPlayer.setVolume(volume);
        }
    }

    public ArrayList<String> getMusicNameList() {
        return musicNameList;
    }

    public int getMusicIndex() {
        return currentMusicIndex;
    }

    public void setMusicIndex(int index) {
        // Only a changed index is stored and passed on; without a music player it is just stored.
        if (currentMusicIndex != index) {
            currentMusicIndex = index;
            if (musicPlayer != null) {
                musicPlayer.setMusicIndex(currentMusicIndex);
            }
        }
    }

    /**
     * Returns the current music stream volume as a fraction of its maximum, e.g. 7 of 15 gives
     * about 0.47. It also requests audio focus for the music stream with no focus listener.
     */
    private float getDefaultVolume() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volume;
    }

    /**
     * Converts course resources into entries, accepting only sectionId 1: type 1 becomes a video
     * entry, type 2 a rest, type 0 a music track. Totals and music lists are reset first, but
     * videoList is only appended to. Returns true only when at least one entry exists, after which
     * the course is prepared and the first frame shown.
     */
    public boolean addResource(Course course, List<CourseResources> courseResources) {
        this.course = course;

        if (courseResources != null && courseResources.size() > 0) {

            if (musicPathList != null) {
                musicPathList.clear();
            }

            if (musicNameList != null) {
                musicNameList.clear();
            }

            totalCalorie = 0;
            totalTime = 0;

            String firstFrameUri = null;
            String firstFrameFile = null;

            int size = courseResources.size();
            CourseResources courseResource;

            ArrayList<Movement> movementList = new ArrayList<Movement>();

            for (int i = 0; i < size; i++) {
                courseResource = courseResources.get(i);

                if (courseResource.sectionId == 1) { // 正式训练部分
                    if (courseResource.type == 1) { // 运动部分
                        // A repeat count of 0 is treated as 1. Each repetition becomes its own
                        // movement, timed from duration in ms or, when that is 0, from time in
                        // seconds; e.g. 3 repeats with time 2.5 add three 2500 ms movements and
                        // 7500 ms to totalTime.
                        int repeatCount = courseResource.repeatCount == 0 ? 1 : courseResource.repeatCount;
                        for (int j = 0; j < repeatCount; j++) {
                            Movement movement = new Movement();
                            movement.path = courseResource.path;
                            movement.name = courseResource.stepName;

                            if (firstFrameUri == null) {
                                firstFrameUri = movement.path;
                            }

                            int time = courseResource.duration == 0 ? (int) (courseResource.time * 1000)
                                    : courseResource.duration;
                            totalTime += time;
                            movement.duration = time;
                            movement.time = movement.duration;
                            movementList.add(movement);
                        }
                        // Calories are added once per resource, not per repetition.
                        totalCalorie += courseResource.calorie;

                        addVideo(courseResource.stepName, movementList);
                        // The same list is reused for the next resource, so it is cleared after
                        // being handed to addVideo.
                        movementList.clear();
                    } else if (courseResource.type == 2) { // 间隔部分
                        // The first rest's file is the fallback preview image when the course has
                        // no movement video.
                        if (firstFrameFile == null) {
                            firstFrameFile = courseResource.file;
                        }

                        // Rests use the same time rule as movements but their time is not added to
                        // totalTime; the image comes from path, or from file when path is null.
                        int time = courseResource.duration == 0 ? (int) (courseResource.time * 1000)
                                : courseResource.duration;
                        addDelay(time, (courseResource.path == null ? courseResource.file
                                : courseResource.path));
                    } else if (courseResource.type == 0) { // 音乐部分
                        if (musicPathList == null) {
                            musicPathList = new ArrayList<String>();
                        }
                        musicPathList.add(courseResource.path);
                        if (musicNameList == null) {
                            musicNameList = new ArrayList<String>();
                        }
                        // Unnamed tracks get a numbered default name, counting from 1 in list
                        // order.
                        String musicName = courseResource.getResourceName();
                        if (TextUtils.isEmpty(musicName)) {
                            musicName = "曲目_" + (musicNameList.size() + 1);
                        }
                        musicNameList.add(musicName);
                    }
                }
            }

            if (!isEmpty()) {
                NumberFormat f = NumberFormat.getInstance();
                f.setMaximumFractionDigits(1);
                f.setGroupingUsed(false);
                totalCalorieText.setText(f.format(totalCalorie));
                endTimeText.setText(generateTime(totalTime));

                prepare();

                // The music player is created only when music tracks exist and is reused across
                // calls.
                if (musicPathList != null && musicPathList.size() > 0) {
                    if (musicPlayer == null) {
                        musicPlayer = new MusicPlayer(activity);
                    }
                    musicPlayer.setMusicPath(musicPathList);
                }

                loadFirseFrame(firstFrameUri, firstFrameFile);

                return true;
            }
        }

        return false;
    }

    /**
     * Shows a preview in the countdown view: the frame at time 0 of the first movement video, or,
     * if no video path is given, the first rest image. Any exception is only printed, and the
     * retriever is released in every case.
     */
    private void loadFirseFrame(String videoFile, String pictureFile) {
        MediaMetadataRetriever retriever = null;
        try {
            if (!TextUtils.isEmpty(videoFile)) {
                retriever = new MediaMetadataRetriever(activity);
                retriever.setDataSource(videoFile);
                Bitmap bitmap = retriever.getFrameAtTime(0);
                delayView.setImageBitmap(bitmap);
                delayView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(pictureFile)) {
                Glide.with(activity).load(pictureFile).into(delayView);
                delayView.setVisibility(View.VISIBLE);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
    }
}
