/*
 * Wraps the FileDownloader library as a singleton; the first getInstance configures it with the
 * OBB dir or a fallback folder, two concurrent tasks, ten retries and a 30-second connect timeout.
 * add(url) starts a new task for an unknown URL or restarts a known one when it is in certain
 * states.
 */
package com.zaltarex.downloadmanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class FileDownloadManager {
    private Context context;

    private static volatile FileDownloadManager instance;

    private FileDownloadManager(Context context) {
        this.context = context;
        initFileDownloader();
    }

    public static FileDownloadManager getInstance(Context context) {
        if(instance==null) {
            // Locks on CourseResourDownloader.class, the same monitor that class's getInstance
            // uses.
            synchronized (CourseResourDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;

    }

    private void initFileDownloader(){
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        // Downloads go to the OBB dir, or else to a "zaltarex" folder at the external storage root.
        File filesDir = context.getObbDir();
        if (filesDir == null) {
            filesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zaltarex");
        }
        builder.configFileDownloadDir(filesDir.getAbsolutePath());
        // At most two tasks download at once, and each is retried up to 10 times.
        builder.configDownloadTaskSize(2);
        builder.configRetryDownloadTimes(10);
        builder.configConnectTimeout(30000);// milli seconds
        FileDownloadConfiguration configuration = builder.build();
        FileDownloader.init(configuration);
    }
    /**
     * The singleton stays in place after this call, so getInstance does not configure the library
     * again.
     */
    public void releaseFileDownloader(){
        FileDownloader.release();
    }
    public void registerDownloadStatusListener(OnFileDownloadStatusListener onFileDownloadStatusListener){
        FileDownloader.registerDownloadStatusListener(onFileDownloadStatusListener);
    }

    public String getDownloadDir(){
        return FileDownloader.getDownloadDir();
    }

    /**
     * Returns null for a null URL, and also for an unknown URL, which is then started fresh. For a
     * known URL it returns the existing info and restarts it only when its status is 0, 6, 7 or 8;
     * any other status is left as it is.
     */
    public DownloadFileInfo add(String url) {

        DownloadFileInfo downloadFileInfo = null;
        if (url == null) {
            return downloadFileInfo;
        }

        downloadFileInfo = FileDownloader.getDownloadFile(url);

        if (downloadFileInfo != null) {

            // restart the task for these states
            switch (downloadFileInfo.getStatus()) {
                case 0:
                    FileDownloader.start(downloadFileInfo.getUrl());
                    break;
                case 6:
                case 7:
                    FileDownloader.start(downloadFileInfo.getUrl());
                    break;
                case 8:
                    FileDownloader.start(downloadFileInfo.getUrl());
                    break;
            }


        } else {
            // add and start the downloading task
            FileDownloader.start(url);
        }

        return downloadFileInfo;
    }

}
