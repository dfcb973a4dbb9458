// Stand-in for Vitamio's io.vov.vitamio.widget.VideoPlayer: a SurfaceView that plays a list of clips as one video through android.media.MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

import io.vov.vitamio.MediaPlayer;

/**
 * Positions and durations are on one timeline running through all clips. onPrepared is reported
 * once per setVideoUri/setVideoPath and once per resume(); moving from clip to clip is silent.
 * Progress is reported on the main thread every 250 ms while playing.
 */
public class VideoPlayer extends SurfaceView implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {

    public interface OnProgressUpdateListener {
        void onProgressUpdate(long position, long duration);
    }

    private static final int PROGRESS_INTERVAL = 250;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private String[] clips;
    private long[] durations;
    private int clip;
    private long clipOffset;        // position in the open clip to go to once it is prepared
    private boolean prepared;
    private boolean reportPrepared;
    private boolean playing;        // wanted state: plays as soon as the clip is prepared
    private int bufferPercent;
    private float volumeLeft = 1f, volumeRight = 1f;
    private float aspectRatio;
    private int videoWidth, videoHeight;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private OnProgressUpdateListener onProgressUpdateListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (prepared && onProgressUpdateListener != null) {
                onProgressUpdateListener.onProgressUpdate(getCurrentPosition(), getDuration());
            }
            if (playing) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        setVideoUri(new String[]{path}, null);
    }

    public void setVideoURI(Uri uri) {
        setVideoPath(uri.toString());
    }

    /**
     * Plays the clips one after the other as one video. Clips are read where they are (files or
     * URLs); cacheDir is not needed for that.
     */
    public void setVideoUri(String[] uris, String cacheDir) {
        releasePlayer();
        clips = uris == null ? new String[0] : uris.clone();
        durations = new long[clips.length];
        // Each duration is read here, before playback and on the calling thread, by opening the
        // clip with MediaMetadataRetriever, so every URL clip costs a network read. An unreadable
        // duration stays -1 until that clip is prepared, and getDuration and clipStart count it as
        // 0 until then.
        for (int i = 0; i < clips.length; i++) {
            durations[i] = readDuration(clips[i]);
        }
        playing = false;
        reportPrepared = true;
        if (clips.length > 0) {
            open(0, 0);
        }
    }

    /**
     * Only http and https count as remote. Any other stream, such as rtsp, which Vitamio's own
     * decoder reads, is treated here as a local path: it shows 100 percent buffered and is left to
     * whatever android.media can open.
     */
    private static boolean isRemote(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    private static long readDuration(String uri) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            if (isRemote(uri)) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            String d = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? -1 : Long.parseLong(d);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    private void open(int index, long offset) {
        releasePlayer();
        clip = index;
        clipOffset = offset;
        bufferPercent = isRemote(clips[index]) ? 0 : 100;
        final android.media.MediaPlayer p = new android.media.MediaPlayer();
        player = p;
        p.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (mp == player) {
                    clipPrepared();
                }
            }
        });
        p.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (mp == player) {
                    clipCompleted();
                }
            }
        });
        p.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                // Handled here, as a video view does: the platform then reports no completion.
                playing = false;
                stopProgress();
                if (onErrorListener != null) {
                    onErrorListener.onError(mediaPlayer, what, extra);
                }
                return true;
            }
        });
        p.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mediaPlayer, what, extra);
            }
        });
        p.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        p.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        try {
            if (surfaceHolder != null) {
                p.setDisplay(surfaceHolder);
            }
            p.setDataSource(clips[index]);
            p.setVolume(volumeLeft, volumeRight);
            p.prepareAsync();
        } catch (Exception e) {
            playing = false;
            stopProgress();
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void clipPrepared() {
        android.media.MediaPlayer p = player;
        prepared = true;
        if (durations[clip] <= 0) {
            durations[clip] = p.getDuration();
        }
        if (clipOffset > 0) {
            p.seekTo((int) clipOffset);
        }
        clipOffset = 0;
        if (reportPrepared) {
            reportPrepared = false;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
        }
        if (p == player && playing && !p.isPlaying()) {
            p.start();
            startProgress();
        }
    }

    private void clipCompleted() {
        if (clips != null && clip + 1 < clips.length) {
            // Each next clip gets a new android.media player that prepares asynchronously, so
            // playback stops while it prepares. playing stays true, so clipPrepared starts the new
            // clip on its own.
            open(clip + 1, 0);
            return;
        }
        playing = false;
        stopProgress();
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            android.media.MediaPlayer p = player;
            player = null;
            prepared = false;
            try {
                p.reset();
                p.release();
            } catch (Exception e) {
                // already gone
            }
        }
    }

    private long clipStart(int index) {
        long start = 0;
        for (int i = 0; i < index; i++) {
            start += Math.max(durations[i], 0);
        }
        return start;
    }

    @Override
    public long getCurrentPosition() {
        if (clips == null || clips.length == 0) {
            return 0;
        }
        long offset = prepared ? player.getCurrentPosition() : clipOffset;
        return clipStart(clip) + offset;
    }

    @Override
    public long getDuration() {
        if (durations == null) {
            return 0;
        }
        return clipStart(durations.length);
    }

    @Override
    public void seekTo(long msec) {
        if (clips == null || clips.length == 0) {
            return;
        }
        int k = 0;
        long start = 0;
        // With durations {60000, 30000}, seekTo(75000) passes clip 0 (75000 >= 60000) and stops at
        // clip 1 with offset 15000, which opens a new player for that clip. An unknown duration
        // (-1) stops the walk at that clip, so any later position lands inside it.
        while (k < clips.length - 1 && durations[k] > 0 && msec >= start + durations[k]) {
            start += durations[k];
            k++;
        }
        long offset = Math.max(msec - start, 0);
        if (player == null) {
            clip = k;
            clipOffset = offset;
        } else if (k != clip) {
            open(k, offset);
        } else if (prepared) {
            player.seekTo((int) offset);
        } else {
            clipOffset = offset;
        }
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void start() {
        playing = true;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
        startProgress();
    }

    public void pause() {
        playing = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        stopProgress();
    }

    /**
     * Opens the video again where it stood (after the surface went away, or on the host's
     * return) and reports onPrepared once ready. It plays when start() is called.
     */
    public void resume() {
        if (clips == null || clips.length == 0) {
            return;
        }
        long offset = prepared ? player.getCurrentPosition() : clipOffset;
        playing = false;
        stopProgress();
        reportPrepared = true;
        open(clip, offset);
    }

    public void stopPlayback() {
        playing = false;
        stopProgress();
        releasePlayer();
    }

    public void onDestroy() {
        stopPlayback();
        handler.removeCallbacksAndMessages(null);
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /**
     * The picture is always scaled to fit the view; aspectRatio 0 keeps the video's own ratio.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** The frame at the current position, or null when it cannot be read. */
    public Bitmap getLastFrame() {
        if (clips == null || clips.length == 0) {
            return null;
        }
        long offset = prepared ? player.getCurrentPosition() : clipOffset;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            if (isRemote(clips[clip])) {
                retriever.setDataSource(clips[clip], new HashMap<String, String>());
            } else {
                retriever.setDataSource(clips[clip]);
            }
            // The frame comes from a second decoder that opens the clip again, not from the
            // picture on screen. OPTION_CLOSEST_SYNC takes the key frame nearest the position,
            // which is in microseconds, hence the *1000, so the frame can be off by up to one
            // key-frame interval.
            return retriever.getFrameAtTime(offset * 1000, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
        onProgressUpdateListener = l;
    }

    private void startProgress() {
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL);
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_SPACE:
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                start();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                pause();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float ratio = aspectRatio > 0 ? aspectRatio : videoWidth / (float) videoHeight;
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** Like a video view, the player goes with its surface; resume() opens it again. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // The position is kept in clipOffset so that resume() reopens the clip there.
            // surfaceCreated only hands a surface to an open player, so nothing plays again after
            // the surface returns until resume() is called.
            clipOffset = prepared ? player.getCurrentPosition() : clipOffset;
            playing = false;
            stopProgress();
            releasePlayer();
        }
    }
}
