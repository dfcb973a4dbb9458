/*
 * Downloads the media files a course needs, reports per-course progress and announces completion
 * through broadcast intents. download() saves each resource row, counts which resources of types
 * 0, 1 and 2 are already usable on disk, and deletes the course's stored rows that are no longer
 * listed. It queues the rest with the file download manager and records a holder per decoded URL
 * in downloadHolder. The manager calls back into this listener: downloading events feed
 * setProgress, and completed events feed checkComplete. checkComplete stores path, size and
 * duration, and sends ACTION_DOWNLOAD_COMPLETE once every holder of the course reaches 100.
 */
package com.zaltarex.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.dao.CourseResourcesDao;
import com.zaltarex.sport.dao.DaoFactory;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * One shared instance holds downloadHolder, so the listener registered with the manager and the
 * download() calls see the same tracking map.
 */
public class CourseDownloader implements OnFileDownloadStatusListener {

	private static final String TAG = CourseDownloader.class.getName();

	public final static String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";

	public final static String ACTION_DOWNLOAD_PROGRESS = "com.zaltarex.sport.ACTION_DOWNLOAD_PROGRESS";

	public final static String EXTRA_COURSE_ID = "EXTRA_COURSE_ID";

	public final static String EXTRA_DOWNLOAD_PROGRESS = "EXTRA_DOWNLOAD_PROGRESS";

	public static final String DEFAULT_MUSIC_FILE = "http://audio-cdn.example/public%2Faudio%2FbackMusic_0.mp3";

	/**
	 * Maps each decoded download URL to its holder; it is created on the first download() call and
	 * cleared on every later call and after a course completes, so callbacks only match files of
	 * the latest request.
	 */
	private HashMap<String, CourseProgressHolder> downloadHolder;

	/**
	 * Per-file progress record: size is the number of files queued by the same download() call,
	 * used as the divisor for course progress and as the count checkComplete must reach; precent
	 * runs from 0 to 100.
	 */
	private class CourseProgressHolder {
		CourseResources courseResources;
		int size;
		int precent;

		public CourseProgressHolder(CourseResources courseResources, int size, int precent) {
			this.courseResources = courseResources;
			this.size = size;
			this.precent = precent;
		}

		public String getCourseId() {
			return courseResources != null ? courseResources.courseId : null;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof CourseProgressHolder) {
				return this.courseResources.file.equals(((CourseProgressHolder) o).courseResources.file);
			}
			return false;
		}
	}

	private Context context;

	private static volatile CourseDownloader instance = null;

	/**
	 * Double-checked locking on the volatile field creates the instance once, keeping the
	 * application context rather than the caller's.
	 */
	public static CourseDownloader getInstance(Context context) {
		if (instance == null) {
			synchronized (CourseDownloader.class) {
				if (instance == null) {
					instance = new CourseDownloader(context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	private CourseDownloader(Context context) {
		this.context = context;
	}

	private FileDownloadManager fdManager;

	/**
	 * The manager is fetched lazily and this object registers as its status listener on first use,
	 * before any URL is added.
	 */
	private FileDownloadManager getFileDownloadManager() {
		if (fdManager == null) {
			fdManager = FileDownloadManager.getInstance(context);
			fdManager.registerDownloadStatusListener(this);
		}

		return fdManager;
	}

	/**
	 * Returns true when every type 0, 1 or 2 resource, including the appended default music, is
	 * already usable, otherwise queues the missing ones and returns false. Example: 5 such
	 * resources with 3 ready put 2 entries in downloadList, and each holder gets size 2.
	 */
	public boolean download(String courseId, List<CourseResources> result) {
		if (downloadHolder == null)
			downloadHolder = new HashMap<String, CourseProgressHolder>();
		else
			downloadHolder.clear();

		// The caller's list grows by one entry whose id starts with courseId, so it takes the
		// default-music branch below.
		addDefaultMusic(courseId, result);

		int crsSize = result.size();
		int totalSize = 0;
		int readySize = 0;
		CourseResourcesDao dao = DaoFactory.createCourseResourcesDao(context, null);
		HashMap<String, CourseResources> downloadList = null;
		for (int i = 0; i < crsSize; i++) {
			CourseResources cr = result.get(i);

			// Rows are looked up by id and course; only missing rows are inserted here, so an
			// existing row keeps its stored path, size and downloadId.
			CourseResources crFromDatabase = dao.query(cr.id, courseId);
			if (crFromDatabase == null) {
				dao.saveOrUpdate(cr);
			}

			// Only these three types count toward totalSize; other types are stored but never
			// checked or queued.
			if (cr.type.intValue() == 1 || cr.type.intValue() == 0 || cr.type.intValue() == 2) {
				totalSize++;

				// 检查到属于当前课程包下的默认音乐
				if (cr.id.startsWith(courseId)) {
					// Ids starting with courseId may reuse another row's file for the same URL;
					// all other resources must match their stored size on disk.
					if (checkDefaultMusicExist(dao, crFromDatabase != null ? crFromDatabase : cr)) {
						readySize++;
					} else {
						if (downloadList == null)
							downloadList = new HashMap<String, CourseResources>();

						if (crFromDatabase != null)
							cr.downloadId = crFromDatabase.downloadId;

						// Keyed by file, so two resources with the same file collapse into one
						// entry and one download.
						downloadList.put(cr.file, cr);
					}
				} else {
					// 检查非自带的音乐以及动作
					if (checkExist(crFromDatabase)) {
						readySize++;
					} else {
						if (downloadList == null)
							downloadList = new HashMap<String, CourseResources>();

						if (crFromDatabase != null)
							cr.downloadId = crFromDatabase.downloadId;

						downloadList.put(cr.file, cr);
					}
				}
			}
		}

		// local resources of this course that are no longer in the result are removed
		List<CourseResources> localList = dao.query(courseId);
		ArrayList<CourseResources> deleteList = null;
		// For each stored row of the course, result is scanned by id; rows with no match are
		// collected and deleted in one transaction.
		for (int i = 0, lsize = localList.size(); i < lsize; i++) {
			CourseResources localCr = localList.get(i);
			boolean exist = false;
			for (int j = 0; j < crsSize; j++) {
				CourseResources crs = result.get(j);
				if (crs.id.equals(localCr.id)) {
					exist = true;
					break;
				}
			}

			if (!exist) {
				if (deleteList == null)
					deleteList = new ArrayList<CourseResources>();
				deleteList.add(localCr);
			}
		}

		if (deleteList != null && deleteList.size() > 0)
			dao.deleteInTx(deleteList);

		if (readySize != totalSize) {
			// downloadList is non-null here, because each counted resource that was not ready was
			// put into it; its size becomes every holder's size.
			int downloadSize = downloadList.size();

			Set<String> keys = downloadList.keySet();
			for (String key : keys) {
				CourseResources crs = downloadList.get(key);

				String url = crs.file;
				try {
					// The decoded form is both passed to the manager and used as the holder key,
					// because callbacks look holders up by getUrl(); if decoding fails the raw
					// string is used.
					url = URLDecoder.decode(crs.file, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				DownloadFileInfo dfi = getFileDownloadManager().add(url);
				int percent = 0;
				if (dfi != null) {
					// Percent comes from bytes, e.g. 300 of 1200 gives 0.25 * 100 = 25.
					percent = (int) (dfi.getDownloadedSizeLong() * 1.0f / dfi.getFileSizeLong() * 100);

					// A file already in status 5 is stored at 100 before checkComplete, which
					// needs the holder to find its course; continue keeps it from being replaced
					// by a 0-percent holder below.
					if (dfi.getStatus() == 5) {
						percent = 100;// 文件已下载完成

						CourseProgressHolder cp = new CourseProgressHolder(crs, downloadSize, percent);
						downloadHolder.put(url, cp);
						checkComplete(dfi);

						continue;
					}
				}

				CourseProgressHolder cp = new CourseProgressHolder(crs, downloadSize, percent);
				downloadHolder.put(url, cp);
			}

			// False means files were queued or passed to checkComplete; the caller learns of
			// completion from the ACTION_DOWNLOAD_COMPLETE broadcast.
			return false;
		} else {
			return true;
		}
	}

	private void redownload(CourseProgressHolder cph) {
		if (cph != null)
			this.redownload(cph.courseResources, cph.size);
	}

	/**
	 * Queues one resource again under its decoded URL with the original size, so the course's
	 * completion count stays the same.
	 */
	private void redownload(CourseResources crs, int downloadSize) {
		if (crs != null) {
			String url = crs.file;
			try {
				url = URLDecoder.decode(crs.file, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			DownloadFileInfo dfi = getFileDownloadManager().add(url);
			int percent = 0;
			if (dfi != null) {
				percent = (int) (dfi.getDownloadedSizeLong() * 1.0f / dfi.getFileSizeLong() * 100);

				if (dfi.getStatus() == 5) {
					percent = 100;// 文件已下载完成

					CourseProgressHolder cp = new CourseProgressHolder(crs, downloadSize, percent);
					downloadHolder.put(url, cp);
					checkComplete(dfi);
				}
			}

			// With no continue after the status-5 branch, this put replaces any holder stored just
			// above with one at the computed percent.
			CourseProgressHolder cp = new CourseProgressHolder(crs, downloadSize, percent);
			downloadHolder.put(url, cp);
		}
	}

	/**
	 * Course progress is the summed percent of the course's holders over size * 100. Example: size
	 * 4 with holders at 100, 50, 0 and 0 gives 150 / 400 * 100 = 37.
	 */
	private synchronized void setProgress(DownloadFileInfo downloadFileInfo) {
		String url = downloadFileInfo.getUrl();

		CourseProgressHolder cph = downloadHolder.get(url);// 当前文件所属的课程
		if (cph != null) {
			String courseId = cph.getCourseId();

			// This file's percent is updated first, so the sum below includes its latest bytes.
			cph.precent = (int) (downloadFileInfo.getDownloadedSizeLong() * 1.0f / downloadFileInfo.getFileSizeLong() * 100);

			int progress = 0;

			Set<String> keys = downloadHolder.keySet();
			for (String key : keys) {
				CourseProgressHolder cp = downloadHolder.get(key);
				if (cp != null && cp.getCourseId().equals(courseId)) {
					progress += cp.precent;
				}
			}

			int realProgress = (int) (progress * 1.0f / (cph.size * 100) * 100);

			Intent broad = new Intent(ACTION_DOWNLOAD_PROGRESS);
			broad.putExtra(EXTRA_DOWNLOAD_PROGRESS, realProgress);
			broad.putExtra(EXTRA_COURSE_ID, courseId);
			BroadcastUtil.sendBroadcast(context, broad);
		}
	}

	/**
	 * Records path and size on the holder's resource, reads the media duration except for type 2,
	 * marks status 1, saves the row and calls updateByFile, then sets the holder to 100 and tests
	 * whether the course is done.
	 */
	private synchronized void checkComplete(DownloadFileInfo downloadFileInfo) {
		synchronized (downloadHolder) {
			String url = downloadFileInfo.getUrl();

			CourseProgressHolder cph = downloadHolder.get(url);// 当前文件所属的课程
			if (cph != null) {
				String courseId = cph.getCourseId();

				String path = downloadFileInfo.getFilePath();
				long fileSize = downloadFileInfo.getFileSizeLong();

				cph.courseResources.path = path;
				cph.courseResources.fileSize = downloadFileInfo.getFileSizeLong();
				// Type 2 resources skip duration reading, and updateByFile receives 0 as the
				// duration.
				if (cph.courseResources.type == 2) {
					CourseResourcesDao dao = DaoFactory.createCourseResourcesDao(context, null);
					cph.courseResources.status = 1;
					dao.saveOrUpdate(cph.courseResources);

					dao.updateByFile(cph.courseResources.file, path, fileSize, 0);
				} else {
					int duration = retrieveDuration(context, path);
					// -1 means the media could not be read. A file the manager has not completed
					// is queued again, and the method returns before marking it 100, so the course
					// cannot complete on it.
					if (duration == -1) {
						if (downloadFileInfo.getStatus() != 5)
							redownload(cph);
						return;
					}
					cph.courseResources.duration = duration;
					// For example, a repeatCount of 3 and a duration of 20000 give a totalTime of
					// 60000.
					cph.courseResources.totalTime = (cph.courseResources.repeatCount * duration);

					CourseResourcesDao dao = DaoFactory.createCourseResourcesDao(context, null);
					cph.courseResources.status = 1;
					dao.saveOrUpdate(cph.courseResources);

					dao.updateByFile(cph.courseResources.file, path, fileSize, duration);
				}

				cph.precent = 100;
				int total = 0;

				Set<String> keys = downloadHolder.keySet();
				// The loop breaks at the first course holder below 100, so total reaches size only
				// when all of the course's holders are at 100, whatever the map's order.
				for (String key : keys) {
					CourseProgressHolder cp = downloadHolder.get(key);
					if (cp != null && cp.getCourseId().equals(courseId)) {
						if (cp.precent != 100) {
							break;
						} else
							total++;
					}
				}

				if (total == cph.size) {
					// 课程全部下载完成
					downloadHolder.clear();

					// The map was cleared just before, so later callbacks for these URLs find no
					// holder and do nothing.
					Intent broad = new Intent(ACTION_DOWNLOAD_COMPLETE);
					broad.putExtra(EXTRA_COURSE_ID, courseId);
					BroadcastUtil.sendBroadcast(context, broad);
				}
			}
		}
	}

	/**
	 * Returns the duration metadata parsed as an int when it is positive; it returns -1 for a null
	 * path, missing or non-positive metadata, or any exception, and it releases the retriever
	 * whenever one was created.
	 */
	private static int retrieveDuration(Context context, String path) {
		if (path != null) {
			MediaMetadataRetriever retriever = null;
			try {
				retriever = new MediaMetadataRetriever(context);
				retriever.setDataSource(path);
				String duration = retriever.extractMetadata("duration");
				if (duration != null) {
					int dur = Integer.parseInt(duration);
					if (dur > 0) {
						return dur;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (retriever != null)
					retriever.release();
			}
		}
		return -1;
	}

	/**
	 * Ready only when a path is stored, the file exists and its length equals the stored fileSize,
	 * so a partly written file is queued again.
	 */
	private boolean checkExist(CourseResources crFromDatabase) {
		if (crFromDatabase != null && !TextUtils.isEmpty(crFromDatabase.path)) {
			if (new File(crFromDatabase.path).exists() && new File(crFromDatabase.path).length() == crFromDatabase.fileSize)
				return true;
		}

		return false;
	}

	private boolean checkDefaultMusicExist(CourseResourcesDao dao, CourseResources crFromDatabase) {
		if (crFromDatabase != null) {
			// With no path of its own, it copies path, duration, size and status from another row
			// with the same file whose file is on disk, saves it, and counts as ready.
			if (TextUtils.isEmpty(crFromDatabase.path)) {
				if (crFromDatabase.file != null) {
					CourseResources crQueryed = dao.queryFile(crFromDatabase.file);
					if (crQueryed != null && new File(crQueryed.path).exists()) {
						crFromDatabase.path = crQueryed.path;
						crFromDatabase.duration = crQueryed.duration;
						crFromDatabase.fileSize = crQueryed.fileSize;
						crFromDatabase.status = crQueryed.status;
						dao.saveOrUpdate(crFromDatabase);
						return true;
					}
				}
			} else {
				// With its own path, the file must exist and status must be 1, which checkComplete
				// sets when it saves a finished file.
				if (new File(crFromDatabase.path).exists() && crFromDatabase.status == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a type 0 resource with id courseId + "0c" and the shared music URL, so each course
	 * has its own row pointing at one file.
	 */
	private void addDefaultMusic(String courseId, List<CourseResources> result) {
		if (result != null) {
			// 默认的音乐文件
			CourseResources defaultMusic = new CourseResources();
			defaultMusic.id = courseId + "0c";
			defaultMusic.courseId = courseId;
			defaultMusic.type = 0;
			defaultMusic.sectionId = 1;
			defaultMusic.stepName = "曲目_1";
			defaultMusic.file = DEFAULT_MUSIC_FILE;
			result.add(defaultMusic);
		}
	}

	/**
	 * Waiting, preparing and prepared events need no action, because holders already exist from
	 * download().
	 */
	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		setProgress(downloadFileInfo);
	}

	/**
	 * A paused download is added again straight away, so pauses reported by the manager resume
	 * without user action.
	 */
	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		FileDownloadManager fdManager = getFileDownloadManager();
		fdManager.add(downloadFileInfo.getUrl());
	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		// Every completed file goes through checkComplete, which ignores URLs with no holder.
		checkComplete(downloadFileInfo);
	}

	/**
	 * A failed file keeps its holder below 100, so its course cannot reach the completion count.
	 */
	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
	}
}
