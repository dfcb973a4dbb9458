// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer: the listener types the app's players implement.
package io.vov.vitamio;

/**
 * The player handed to the listeners. Playback itself runs on android.media.MediaPlayer inside
 * {@link io.vov.vitamio.widget.VideoPlayer}.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
