// Stand-in for Vitamio's io.vov.vitamio.MediaMetadataRetriever: hands on to android.media.MediaMetadataRetriever.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class MediaMetadataRetriever {
    private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
    private String path;

    public MediaMetadataRetriever(Context context) {
    }

    /** A local path or an http(s) URL. */
    public void setDataSource(String path) {
        this.path = path;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /**
     * Keys by name; "duration" gives the length in milliseconds, or null when unknown. Where the
     * platform gives none for a local WAV file, the length is read from its header.
     */
    public String extractMetadata(String key) {
        if ("duration".equals(key)) {
            String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? duration : wavDuration(path);
        }
        // Every key but duration gives null in this stub, while the library reads the others, such
        // as title and artist, from the media.
        return null;
    }

    /** RIFF/WAVE: the data chunk's size over the fmt chunk's byte rate; null for other files. */
    private static String wavDuration(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return null;
        }
        try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(path, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return null;
            }
            in.skipBytes(4);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                return null;
            }
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.seek(in.getFilePointer() - 12 + size);
                } else if (chunk.equals("data")) {
                    return byteRate > 0 ? String.valueOf(size * 1000 / byteRate) : null;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (java.io.IOException e) {
            // unreadable: unknown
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
