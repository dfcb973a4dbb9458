// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController: the control interface the player views share.
package io.vov.vitamio.widget;

public class MediaController {

    /**
     * The library's MediaPlayerControl also declares start, pause and isPlaying.
     */
    public interface MediaPlayerControl {
        long getCurrentPosition();

        long getDuration();

        void seekTo(long pos);

        int getBufferPercentage();
    }
}
