/*
 * Downloads a course's video resources through the system DownloadManager and reports overall
 * progress and completion as broadcasts. download() checks each resource of type 0 or 1 against
 * its database record, then enqueues a job for each missing file, or leaves an earlier running job
 * alone, and registers a DownloadChangeObserver for each job on the downloads content URI. All
 * observers of one course share that course's progress map, which maps a download id to a percent.
 * setDownloadProgress sums this map into one percent, and checkCompletion uses it to decide when
 * to broadcast completion. On success an observer saves the path, size and video duration to the
 * database; other failures are removed and enqueued again up to a retry limit.
 */
package com.zaltarex.downloadmanager;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.dao.CourseResourcesDao;
import com.zaltarex.sport.dao.DaoFactory;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads the CourseResources of a course through the system DownloadManager.
 * The download id of each resource is saved in database.
 */
public class CourseResourDownloader {

	/**
	 * Progress broadcast; its extras are EXTRA_DOWNLOAD_PROGRESS (the overall percent for the
	 * course) and EXTRA_COURSE_ID.
	 */
	public static final String ACTION_DOWNLOAD_PROGRESS = "com.zaltarex.sport.ACTION_DOWNLOAD_PROGRESS";
	public static final String EXTRA_DOWNLOAD_PROGRESS = "EXTRA_DOWNLOAD_PROGRESS";
	
	/**
	 * Sent when the progress slots of a course add up to the job count times 100; it carries only
	 * EXTRA_COURSE_ID.
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";
	public static final String EXTRA_COURSE_ID = "EXTRA_COURSE_ID";

	private static final String TAG = "CourseResourDownloader";
	// download progress of each download id, keyed by course id
	private HashMap<String, ArrayMap<Long, Integer>> courseResourcesProgress;
	/**
	 * Set again on every pass of the enqueue loop, and shared by nothing else; observers get their
	 * own reference.
	 */
	private DownloadManager downloadManager;
	private Context context;
	/**
	 * Chosen on each download call: the OBB dir, or the external cache dir when that is null.
	 */
	private File filesDir;

	/**
	 * volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	private static volatile CourseResourDownloader instance;

	private CourseResourDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context of the first caller, so the singleton holds no Activity; the
	 * context passed on later calls is ignored.
	 */
	public static CourseResourDownloader getInstance(Context context) {
		if(instance==null) {
			synchronized (CourseResourDownloader.class) {
				if (instance == null) {
					instance = new CourseResourDownloader(context.getApplicationContext());
				}
			}
		}
		return instance;

	}

	/**
	 * Returns true only when every type 0 or 1 resource already has a valid file; otherwise it
	 * starts jobs, or leaves running ones alone, and returns false, and the result arrives later
	 * as broadcasts. A list with no type 0 or 1 entries gives 0 == 0 and returns true.
	 */
	public boolean download(String courseId,List<CourseResources> result){
		boolean isDownloadComplete = false;
		boolean isDownloading = false;
		if(courseResourcesProgress==null){
			courseResourcesProgress = new HashMap<String,ArrayMap<Long, Integer>>();
		}
		// A course's progress map is replaced once none of its jobs is still active; until then
		// every later call for the same course only re-checks files and starts nothing.
		ArrayMap<Long, Integer> progressHolder = courseResourcesProgress.get(courseId);
        if(progressHolder==null || !hasActiveDownload(progressHolder)){
        	progressHolder = new ArrayMap<Long, Integer>();
        	courseResourcesProgress.put(courseId,progressHolder);
        }else{
        	isDownloading = true;
        }

		//find out video files should be downloaded
		int crsSize = result.size();
		CourseResources crFromDatabase;
		int totalSize = 0;
		int readySize = 0;
		List<CourseResources> downloadList = null;
		CourseResources cr;
        CourseResourcesDao dao = DaoFactory.createCourseResourcesDao(context,null);
		for(int i=0;i<crsSize;i++){
			cr = result.get(i);
			// The saved record supplies the path, size and download id of an earlier attempt; it
			// is null for a resource never saved.
			crFromDatabase = dao.query(cr.id,courseId);
			// Only types 1 and 0 are counted or downloaded; other entries are skipped entirely.
			if((cr.type == 1 || cr.type == 0)) {
				totalSize++;
				if(checkExist(crFromDatabase)){
					readySize++; //already exist
				}else{
					if(downloadList==null){
						downloadList = new ArrayList<CourseResources>();
					}
					if(crFromDatabase!=null){
						// Copies the saved download id so the loop below can ask DownloadManager
						// about the earlier job.
						cr.downloadId = crFromDatabase.downloadId;
					}
					downloadList.add(cr);
				}
			}
		}
		// For example, with 3 videos of which 2 are ready, this is false and downloadList holds 1
		// entry; whenever the counts differ, downloadList is non-null.
		if(readySize == totalSize){
			isDownloadComplete = true;
		}else {
			if(!isDownloading) {
				//开始下载
				filesDir = context.getObbDir();
				// Only the files still missing are counted here; each observer divides by this
				// count, so files already present add nothing to the percent.
				int size = downloadList.size();
				for (int i = 0; i < size; i++) {
					CourseResources crs = downloadList.get(i);
					String ext = ".m";
					//create file
					if (filesDir == null) {
						filesDir = context.getExternalCacheDir();
					}
					// The name is the hash of the URL plus ".m", so the same URL maps to the same
					// path on every call; this is why an existing file is deleted before a new job
					// is enqueued.
					File destFile = new File(filesDir + "/" + crs.file.hashCode() + ext);
					Uri downloadUri = Uri.parse(crs.file);
					Uri destinationUri;
					downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

					String mname = "";
					long downloadId = crs.downloadId;
					// Starts as failed, so a zero id, or an id with no row in DownloadManager,
					// goes to the re-enqueue path below.
					int status = DownloadManager.STATUS_FAILED;
					DownloadManager.Query query = new DownloadManager.Query();
					if (downloadId != 0) {
						query.setFilterById(downloadId);
						Cursor cursor = downloadManager.query(query);
						if (cursor != null && cursor.moveToFirst()) {
							status = cursor.getInt(cursor
									.getColumnIndex(DownloadManager.COLUMN_STATUS));
							mname = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						}
						if (cursor != null) {
							cursor.close();
						}
					}

					// A job that is still running is left running and gets a progress slot and an observer.
					if (DownloadManager.STATUS_RUNNING == status) {
						Log.d(TAG,"已经在下载了 status-->"+status+" name-->"+crs.file.hashCode()+" mname-->"+mname +" url-->"+downloadUri);
						progressHolder.put(downloadId, 0);
						DownloadChangeObserver runningObserver = new DownloadChangeObserver(null,context,downloadManager,downloadId,downloadUri,Uri.fromFile(destFile),destFile.getAbsolutePath(),crs,dao,progressHolder,size);
						context.getContentResolver().registerContentObserver(CONTENT_URI, true, runningObserver);
						continue;
					}

					// Any earlier job that is not running is removed, and its slot dropped, before
					// the new job replaces it.
					if (downloadId != 0) {
						downloadManager.remove(crs.downloadId);
						progressHolder.remove(crs.downloadId);
					}
					if (destFile.exists()) {
						destFile.delete();
					}
					destinationUri = Uri.fromFile(destFile);
					DownloadManager.Request request = new DownloadManager.Request(
							downloadUri);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
					request.setDestinationUri(destinationUri);
					request.setVisibleInDownloadsUi(false);
					downloadId = downloadManager.enqueue(request);
					progressHolder.put(downloadId, 0);
					crs.downloadId = (int) downloadId;
					// Saving the new id lets the next download call find this job and skip
					// enqueuing it again while it runs.
					dao.saveOrUpdate(crs);
					DownloadChangeObserver downloadObserver = new DownloadChangeObserver(null,context,downloadManager,downloadId,downloadUri,destinationUri,destFile.getAbsolutePath(),crs,dao,progressHolder,size);
					// The observer is registered with descendants enabled, so it sees changes for
					// every download and filters them by id in onChange.
					context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
				}
			}
		}
		return isDownloadComplete;
	}

	// a resource is ready when its saved file exists with the saved size
	private boolean checkExist(CourseResources crFromDatabase) {
		boolean exist = false;
		if (crFromDatabase == null) {
			Log.d(TAG, "cr==null");
		} else if (TextUtils.isEmpty(crFromDatabase.path)) {
			Log.d(TAG, "cr.path==null");
		} else {
			Log.d(TAG, "cr.path==" + crFromDatabase.path);
			File file = new File(crFromDatabase.path);
			if (!file.exists()) {
				Log.d(TAG, "cr file not exist");
			} else {
				Log.d(TAG, "cr.fileSize=" + crFromDatabase.fileSize + "  file.length()=" + file.length());
				if (file.length() != crFromDatabase.fileSize) {
					Log.d(TAG, "cr file length != fileSize");
				} else {
					Log.d(TAG, "cr file exist");
					exist = true;
				}
			}
		}
		return exist;
	}

	// true when any job of the progress map is still pending, running or paused
	private boolean hasActiveDownload(ArrayMap<Long, Integer> progressHolder) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		for (int i = 0; i < progressHolder.size(); i++) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(progressHolder.keyAt(i));
			Cursor cursor = dm.query(query);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
								|| status == DownloadManager.STATUS_PAUSED) {
							return true;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return false;
	}

	// returns the video duration, or -1 when it cannot be read
	private static int retrieveDuration(Context context, String path) {
		if (path == null) {
			return -1;
		}
		MediaMetadataRetriever mmr = null;
		try {
			mmr = new MediaMetadataRetriever(context);
			mmr.setDataSource(path);
			String duration = mmr.extractMetadata("duration");
			if (duration != null) {
				int dt = Integer.parseInt(duration);
				if (dt > 0) {
					return dt;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mmr != null) {
				mmr.release();
			}
		}
		return -1;
	}

	/**
	 * One observer per job. The progress map is shared with the course's other observers, and size
	 * is the number of files that download call had to fetch.
	 */
	class DownloadChangeObserver extends ContentObserver {
		int size = 0;
		int lastProgress = 0;
		CourseResources courseResources;
		DownloadManager downloadManager;
		long downloadId;
		ArrayMap<Long, Integer> progressHolder;
		Context context;
		Uri downloadUri;
		Uri destinationUri;
		String destinationPath;
		CourseResourcesDao dao;
		boolean isCompleted = false;
		boolean isProcessing = false;
		public DownloadChangeObserver(Handler handler,Context context,DownloadManager downloadManager,long downloadId, Uri downloadUri,Uri destinationUri,String destinationPath,CourseResources cr,CourseResourcesDao dao,ArrayMap<Long, Integer> progressHolder,int size) {
			super(handler);
			this.context = context;
			this.downloadManager = downloadManager;
			this.downloadId = downloadId;
			this.progressHolder = progressHolder;
			this.courseResources = cr;
			this.downloadUri = downloadUri;
			this.destinationUri = destinationUri;
			this.destinationPath = destinationPath;
			this.dao =dao;
			this.size = size;
		}

		/**
		 * Empty on purpose; all handling is in the Uri variant, which the platform calls on API 16
		 * and later.
		 */
		@Override
		public void onChange(boolean selfChange) {
		}

		@Override
		@TargetApi(16)
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
				// The last path segment is the download id, e.g. ".../my_downloads/42" gives 42; a
				// segment that is not all digits, such as the bare base URI, is ignored.
				String uriStr = uri.toString();
				int index = uriStr.lastIndexOf("/");
				String uriId = uriStr.substring(index+1);
				if(TextUtils.isDigitsOnly(uriId)){
					long uid = Long.parseLong(uriId);
					// isCompleted stops handling once success, or a failure sent to retryDownload, is
					// seen. isProcessing skips a call that arrives while a query is still running.
					if(!isCompleted && uid==downloadId && !isProcessing) {
						isProcessing = true;
						queryDownloadStatus();
						isProcessing = false;
					}
				}
		}

		/**
		 * Reads the status, sizes and reason of this job, then either records progress, finishes
		 * the resource, or handles the failure.
		 */
		private synchronized void queryDownloadStatus() {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if(c!=null&&c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int creason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int ctitle = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
				int cbytestotal = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int cbytescomplete = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				String title = c.getString(ctitle);
				int fileSize = c.getInt(cbytestotal);
				int bytesComplete = c.getInt(cbytescomplete);
				int reason = c.getInt(creason);
				c.close();

				StringBuilder sb = new StringBuilder();
				sb.append(title).append("\n");
				sb.append("Downloaded ").append(bytesComplete).append(" / ").append(fileSize);
				switch(status) {
					case DownloadManager.STATUS_PAUSED:
					case DownloadManager.STATUS_PENDING:
					case DownloadManager.STATUS_RUNNING:
						// For example, 512 of 2048 bytes gives 25.
						int progress = (int) (bytesComplete * 1.0f / fileSize * 100);
						setDownloadProgress(downloadId, progress);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						Log.d("TAG", "STATUS_SUCCESSFUL 下载完成id-->"+downloadId);
						isCompleted = true;
						courseResources.fileSize = (long)fileSize;
						courseResources.path = destinationPath;
						// A file whose duration cannot be read is checked once more, then
						// downloaded again, at most 10 times (see retryDownload).
						int duration = retrieveDuration(context,destinationPath);
						if(duration==-1){
							//retry to get the video duration
							retryRetrieveDuration();
						}else{
							courseResources.duration = duration;
							// For example, repeatCount 3 and a duration of 20000 give a totalTime
							// of 60000.
							courseResources.totalTime = courseResources.repeatCount*duration;
							//update database
							dao.saveOrUpdate(courseResources);
							//no notification receive, so send both progress and completion
							setDownloadProgress(downloadId,100);
							checkCompletion(downloadId);
						}
						break;
					case DownloadManager.STATUS_FAILED:
						// Lack of space shows a message. Other failures are downloaded again through
						// retryDownload, this observer being marked completed first as on success.
						if(reason==DownloadManager.ERROR_INSUFFICIENT_SPACE){
							Toast.makeText(context,"存储空间不足",Toast.LENGTH_SHORT).show();
						}else{
							isCompleted = true;
							retryDownload();
						}
						break;
				}
			}
		}

		/**
		 * A second, immediate read; if it fails too, the file is treated as bad and downloaded
		 * again.
		 */
		private void retryRetrieveDuration() {
				int duration = retrieveDuration(context,destinationPath);
				if(duration==-1) {
					retryDownload();
				}else{
					courseResources.duration = duration;
					courseResources.totalTime = courseResources.repeatCount*duration;
					//update database
					dao.saveOrUpdate(courseResources);
					//no notification receive, so send both progress and completion
					setDownloadProgress(downloadId, 100);
					checkCompletion(downloadId);
				}
		}

		/**
		 * Removes the old job and its slot, counts the attempt in retry, deletes the partial file,
		 * and, for at most 10 retries (FileDownloadManager's limit), enqueues the same URL to the
		 * same path and saves the new id. Past that the slot stays gone, so the course does not complete.
		 */
		private void retryDownload() {
			downloadManager.remove(downloadId);
			progressHolder.remove(downloadId);
			//记录失败次数
			courseResources.retry++;
			File file = new File(destinationPath);
			if(file.exists()){
				file.delete();
			}
			if(courseResources.retry>10){
				return;
			}
			DownloadManager.Request request = new DownloadManager.Request(
					downloadUri);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			request.setDestinationUri(Uri.fromFile(file));
			request.setVisibleInDownloadsUi(false);
			// This observer is already marked completed on both paths that reach here, so only the
			// new observer registered below reacts to the new id.
			downloadId = downloadManager.enqueue(request);
			progressHolder.put(downloadId, 0);
			courseResources.downloadId = (int)downloadId;
			dao.saveOrUpdate(courseResources);
			DownloadChangeObserver downloadObserver = new DownloadChangeObserver(null,context,downloadManager,downloadId,downloadUri,destinationUri,destinationPath,courseResources,dao,progressHolder,size);
			context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
		}

		/**
		 * Starts from the job count times 100 and subtracts every slot; for example, 2 jobs with
		 * slots 100 and 100 give 0 and the broadcast. The first statement reads the field size,
		 * and the local size declared next shadows it with the slot count. A slot removed after
		 * the retries run out keeps the total above zero.
		 */
		private synchronized void checkCompletion(long id){
			int totalProgress = size*100;
			int size = progressHolder.size();
			for(int j=0;j<size;j++){
				totalProgress = totalProgress-progressHolder.valueAt(j);
			}
			if(totalProgress == 0){
				// download process complete, notify the course
				Intent broad = new Intent(ACTION_DOWNLOAD_COMPLETE);
				broad.putExtra(EXTRA_COURSE_ID,courseResources.courseId);
				BroadcastUtil.sendBroadcast(context, broad);
			}
		}

		/**
		 * Sets the slot of this id, sums all slots and scales the sum by the job count; for
		 * example, 2 jobs at 100 and 50 give 150 / 200, which is 75. lastProgress belongs to each
		 * observer, so each one broadcasts only rising values.
		 */
		private synchronized void setDownloadProgress(long id, int progress) {
			int currentProgress = 0;
			int progressHolderSize = progressHolder.size();
			for(int j=0;j<progressHolderSize;j++){
				if ( progressHolder.keyAt(j) == id ) {
					progressHolder.put(id,progress);
				}
				currentProgress = currentProgress+progressHolder.valueAt(j);
			}
			int realProgress = (int)((currentProgress*1.0f/(size*100.0f))*100);
			if(realProgress>lastProgress) {
				lastProgress = realProgress;
				Intent broad = new Intent(ACTION_DOWNLOAD_PROGRESS);
				broad.putExtra(EXTRA_DOWNLOAD_PROGRESS, lastProgress);
				broad.putExtra(EXTRA_COURSE_ID, courseResources.courseId);
				BroadcastUtil.sendBroadcast(context, broad);
			}
		}
	}

	/**
	 * Content URI of the app's own DownloadManager rows; every DownloadChangeObserver registers on
	 * it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	/**
	 * Watches a path with FileObserver: each MODIFY event queries and logs the job's status, a
	 * failed job is removed, and CLOSE_WRITE stops watching.
	 */
	public class DownloadsObserver extends FileObserver
	{

		private static final int flags = FileObserver.MODIFY|FileObserver.CLOSE_WRITE|FileObserver.OPEN|FileObserver.MOVED_FROM|FileObserver.DELETE;
		public final String TAG = DownloadsObserver.class.getSimpleName();

		DownloadManager downloadManager;
		long downloadId;
		String path;

		public DownloadsObserver(DownloadManager downloadManager,long downloadId,String path){
			super(path);
			this.downloadManager = downloadManager;
			this.downloadId = downloadId;
			this.path = path;
		}

		@Override
		public void onEvent(int event, String path)
		{
			Log.d(TAG, "onEvent("+event+", "+path+")");
			if (path != null)
			{
				switch (event)
				{
					case FileObserver.MODIFY:
						queryDownloadStatus();
						break;
					case FileObserver.CLOSE_WRITE:
						this.stopWatching();
						break;
				}
			}
		}
		private void queryDownloadStatus(){
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if(c!=null&&c.moveToFirst()){
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int creason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int ctitle = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
				int cbytestotal = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int cbytescomplete = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

				String title = c.getString(ctitle);
				int fileSize = c.getInt(cbytestotal);
				int bytesComplete = c.getInt(cbytescomplete);
				c.getInt(creason);
				c.close();

				StringBuilder sb = new StringBuilder();
				sb.append(title).append("\n");
				sb.append("Downloaded ").append(bytesComplete).append(" / ").append(fileSize);
				Log.d("TAG", sb.toString());
				// The paused and pending cases fall through, so a paused job logs all three
				// messages.
				switch(status){
					case DownloadManager.STATUS_FAILED:
						Log.d("TAG", "STATUS_FAILED 下载失败  清除已下载的内容  重新下载");
						downloadManager.remove(downloadId);
						break;
					case DownloadManager.STATUS_PAUSED:
						Log.d("TAG", "STATUS_PAUSED");
					case DownloadManager.STATUS_PENDING:
						Log.d("TAG", "STATUS_PENDING");
					case DownloadManager.STATUS_RUNNING:
						Log.d("TAG", "STATUS_RUNNING 正在下载...");
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						Log.d("TAG", "STATUS_SUCCESSFUL 下载完成");
						break;
				}
			}
		}

	}

}
