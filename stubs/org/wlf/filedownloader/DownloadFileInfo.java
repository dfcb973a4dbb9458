// Stand-in for wlf FileDownloader's org.wlf.filedownloader.DownloadFileInfo: the state of one download.
package org.wlf.filedownloader;

/**
 * Status: 0 unknown, 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed, 6 paused,
 * 7 error, 8 completed but the file is gone.
 */
public class DownloadFileInfo {
    static final int STATUS_WAITING = 1;
    static final int STATUS_PREPARING = 2;
    static final int STATUS_PREPARED = 3;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_COMPLETED = 5;
    static final int STATUS_PAUSED = 6;
    static final int STATUS_ERROR = 7;
    static final int STATUS_FILE_NOT_EXIST = 8;

    /**
     * Only the URL, path, status and sizes are kept, while the library's DownloadFileInfo also
     * carries details such as the file name and folder.
     */
    private final String url;
    private final String filePath;
    volatile int status;
    volatile long downloadedSize;
    volatile long fileSize;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
