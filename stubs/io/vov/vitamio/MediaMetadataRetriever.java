// Stand-in for Vitamio's io.vov.vitamio.MediaMetadataRetriever: hands on to android.media.MediaMetadataRetriever.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class MediaMetadataRetriever {
    private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

    public MediaMetadataRetriever(Context context) {
    }

    /** A local path or an http(s) URL. */
    public void setDataSource(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /** Keys by name; "duration" gives the length in milliseconds, or null when unknown. */
    public String extractMetadata(String key) {
        if ("duration".equals(key)) {
            return retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        return null;
    }

    /** The frame at the given time in microseconds, or null. */
    public Bitmap getFrameAtTime(long timeUs) {
        return retriever.getFrameAtTime(timeUs);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
