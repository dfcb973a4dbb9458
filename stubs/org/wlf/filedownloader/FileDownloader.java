// Stand-in for wlf FileDownloader's org.wlf.filedownloader.FileDownloader: HTTP downloads on background threads, status callbacks on the main thread.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each URL is one file in the download directory, named after the URL's last path segment. Bytes
 * go to "name.tmp" first, so a broken download goes on from where it stopped; the file gets its
 * name when it is complete.
 */
public final class FileDownloader {
    private static final int NOTIFY_INTERVAL = 500;
    private static final int RETRY_DELAY = 500;

    private static final Object lock = new Object();
    /**
     * Downloads live only in this map, so they are gone when the process ends, unlike the library,
     * which keeps them in a database and can resume them after a restart.
     */
    private static final Map<String, DownloadFileInfo> files = new HashMap<String, DownloadFileInfo>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static Handler mainHandler;
    private static FileDownloadConfiguration config;
    private static ExecutorService executor;

    private FileDownloader() {
    }

    public static void init(FileDownloadConfiguration configuration) {
        synchronized (lock) {
            config = configuration;
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
    }

    /** Stops the running downloads (they stay paused) and forgets the listeners. */
    public static void release() {
        synchronized (lock) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            for (DownloadFileInfo info : files.values()) {
                if (isActive(info.status)) {
                    info.status = DownloadFileInfo.STATUS_PAUSED;
                }
            }
            listeners.clear();
        }
    }

    public static String getDownloadDir() {
        return checkInit().downloadDir;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The download of this URL, or null if it was never started. */
    public static DownloadFileInfo getDownloadFile(String url) {
        synchronized (lock) {
            DownloadFileInfo info = files.get(url);
            if (info != null && info.status == DownloadFileInfo.STATUS_COMPLETED && !new File(info.getFilePath()).exists()) {
                info.status = DownloadFileInfo.STATUS_FILE_NOT_EXIST;
            }
            return info;
        }
    }

    /** Starts (or starts again) the download of url; nothing happens while it is already under way. */
    public static void start(String url) {
        FileDownloadConfiguration c = checkInit();
        synchronized (lock) {
            DownloadFileInfo info = files.get(url);
            if (info == null) {
                info = new DownloadFileInfo(url, pathFor(c.downloadDir, url));
                files.put(url, info);
            } else if (isActive(info.status)) {
                return;
            }
            info.status = DownloadFileInfo.STATUS_WAITING;
            report(info, 0, 0, null);
            if (executor == null) {
                executor = Executors.newFixedThreadPool(c.taskSize);
            }
            final DownloadFileInfo task = info;
            final FileDownloadConfiguration taskConfig = c;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runTask(task, taskConfig);
                }
            });
        }
    }

    private static FileDownloadConfiguration checkInit() {
        synchronized (lock) {
            if (config == null) {
                throw new IllegalStateException("FileDownloader.init() was not called");
            }
            return config;
        }
    }

    private static boolean isActive(int status) {
        return status >= DownloadFileInfo.STATUS_WAITING && status <= DownloadFileInfo.STATUS_DOWNLOADING;
    }

    private static String pathFor(String dir, String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int host = path.indexOf("://");
        String rest = host >= 0 ? path.substring(host + 3) : path;
        int slash = rest.lastIndexOf('/');
        String name = slash >= 0 ? rest.substring(slash + 1).replaceAll("[\\\\:*?\"<>|]", "_") : "";
        String hash = Integer.toHexString(url.hashCode());
        if (name.length() == 0) {
            name = "file_" + hash;
        }
        String file = dir + File.separator + name;
        for (DownloadFileInfo other : files.values()) {
            if (other.getFilePath().equals(file)) {
                return dir + File.separator + hash + "_" + name;
            }
        }
        return file;
    }

    private static void runTask(DownloadFileInfo info, FileDownloadConfiguration c) {
        for (int attempt = 0; ; attempt++) {
            try {
                download(info, c);
                return;
            } catch (InterruptedException | InterruptedIOException e) {
                // The status becomes paused without a call to report, so listeners get no paused
                // callback here, unlike the library, which calls onFileDownloadStatusPaused when a
                // download is paused.
                info.status = DownloadFileInfo.STATUS_PAUSED;
                return;
            } catch (Exception e) {
                if (Thread.currentThread().isInterrupted()) {
                    info.status = DownloadFileInfo.STATUS_PAUSED;
                    return;
                }
                if (attempt < c.retryTimes) {
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException ie) {
                        info.status = DownloadFileInfo.STATUS_PAUSED;
                        return;
                    }
                    continue;
                }
                info.status = DownloadFileInfo.STATUS_ERROR;
                report(info, 0, 0, new FileDownloadStatusFailReason(String.valueOf(e.getMessage()), e));
                return;
            }
        }
    }

    private static URL toUrl(String url) throws Exception {
        URL u = new URL(url);
        // quotes what may not stand in a URL as it is (spaces, non-ASCII letters)
        return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toURL();
    }

    private static void download(DownloadFileInfo info, FileDownloadConfiguration c) throws Exception {
        info.status = DownloadFileInfo.STATUS_PREPARING;
        report(info, 0, 0, null);
        File target = new File(info.getFilePath());
        File temp = new File(info.getFilePath() + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long have = temp.exists() ? temp.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) toUrl(info.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(c.connectTimeout);
            conn.setReadTimeout(Math.max(c.connectTimeout, 15000));
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416) {
                temp.delete();
                throw new IOException("HTTP 416, starting over");
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + info.getUrl());
            }
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            long length = conn.getContentLengthLong();
            long total = length >= 0 ? have + length : -1;
            info.downloadedSize = have;
            info.fileSize = total >= 0 ? total : have;
            info.status = DownloadFileInfo.STATUS_PREPARED;
            report(info, 0, 0, null);

            info.status = DownloadFileInfo.STATUS_DOWNLOADING;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp, have > 0);
            long done = have;
            try {
                byte[] buffer = new byte[16 * 1024];
                long since = System.currentTimeMillis();
                long sinceBytes = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    info.downloadedSize = done;
                    if (total < 0) {
                        info.fileSize = done;
                    }
                    long now = System.currentTimeMillis();
                    if (now - since >= NOTIFY_INTERVAL) {
                        float speed = (done - sinceBytes) / 1024f / ((now - since) / 1000f);
                        long remaining = total < 0 || speed <= 0 ? -1 : (long) ((total - done) / 1024f / speed);
                        report(info, speed, remaining, null);
                        since = now;
                        sinceBytes = done;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && done < total) {
                throw new IOException("connection closed at " + done + " of " + total + " bytes");
            }
            report(info, 0, 0, null);
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            info.fileSize = done;
            info.status = DownloadFileInfo.STATUS_COMPLETED;
            report(info, 0, 0, null);
        } finally {
            conn.disconnect();
        }
    }

    /** Tells the listeners, on the main thread, the status the download has now. */
    private static void report(final DownloadFileInfo info, final float speed, final long remaining, final FileDownloadStatusFailReason reason) {
        final int status = info.status;
        Handler handler = mainHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    switch (status) {
                        case DownloadFileInfo.STATUS_WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case DownloadFileInfo.STATUS_PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case DownloadFileInfo.STATUS_PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case DownloadFileInfo.STATUS_DOWNLOADING:
                            l.onFileDownloadStatusDownloading(info, speed, remaining);
                            break;
                        case DownloadFileInfo.STATUS_COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        case DownloadFileInfo.STATUS_PAUSED:
                            l.onFileDownloadStatusPaused(info);
                            break;
                        case DownloadFileInfo.STATUS_ERROR:
                            l.onFileDownloadStatusFailed(info.getUrl(), info, reason);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
