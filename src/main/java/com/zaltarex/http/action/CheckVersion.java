/*
 * Asks the server for the latest Android release with platform "a" and reads the first entry of
 * the response's version array. getDownloadUrl only reports that entry through a callback.
 * checkVersion compares it with the installed version name and, if it is newer, offers a dialog
 * whose button hands downloadUrl to the system DownloadManager. Both store ver and downloadUrl in
 * fields that showDownDialog and its click handler read later, so those must run after a
 * successful response.
 */
package com.zaltarex.http.action;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.dialog.ProgressDialog;
import com.zaltarex.http.RequestBuilder;
import com.zaltarex.http.RequestManager;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.utils.PreferencesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckVersion {

	protected static final boolean SONG_DEBUG = false;
	protected static final String SONG_TAG = CheckVersion.class.getName();
	private Context context;
	/**
	 * Created only for non-silent checks and otherwise null, which the response handlers test.
	 */
	private ProgressDialog progress;
	private String versionCodeFlag;
	private String downloadUrl;

	public CheckVersion(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取下载地址
	 */
	public void getDownloadUrl(final OnResultListener listener) {
		RequestBuilder builder = new RequestBuilder();
		builder.addParameter("platform", "a");
		builder.url(Urls.CHECK_VERSION);
		builder.listener(new RequestBuilder.Listener() {
			@Override
			public void onResponse(JsonObject jsonObject) {
				// Missing keys or wrong JSON types throw here; the exception is only printed and
				// the listener is never called.
				try {
					boolean status = jsonObject.get("STATUS").getAsBoolean();
					// Reports 0 with version and url on success, and -1 with nulls when STATUS is
					// false or the array is empty.
					if (status) {
						JsonArray array = jsonObject.getAsJsonArray("version");
						if (array.size() > 0) {
							JsonObject json = array.get(0).getAsJsonObject();
							versionCodeFlag = json.get("ver").getAsString();
							downloadUrl = json.get("downloadUrl").getAsString();
							listener.onResult(0, versionCodeFlag, downloadUrl);
						} else {
							listener.onResult(-1, null, null);
						}
					} else {
						listener.onResult(-1, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		RequestManager.add(context, builder.buildJsonObjectRequest());
	}

	/**
	 * 检查版本号
	 * 
	 * @param silent
	 *            是否显示最新或中断对话框
	 */
	public void checkVersion(final boolean silent) {
		if (!silent) {
			progress = new ProgressDialog(context);
			progress.setMessage(context.getString(R.string.checkversion_checking));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

		RequestBuilder builder = new RequestBuilder();
		builder.addParameter("platform", "a");
		builder.url(Urls.CHECK_VERSION);
		builder.listener(new RequestBuilder.Listener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure the progress dialog stays up showing the failure text and
				// can then be dismissed by touching outside it; silent checks show nothing.
				if (progress != null) {
					progress.setMessage(context.getString(R.string.checkversion_failure));
					progress.setCanceledOnTouchOutside(true);
				}
			}

			@Override
			public void onResponse(JsonObject jsonObject) {
				if (progress != null) {
					progress.dismiss();
				}

				try {
					boolean status = jsonObject.get("STATUS").getAsBoolean();
					if (status) {
						JsonArray array = jsonObject.getAsJsonArray("version");
						if (array.size() > 0) {
							JsonObject json = array.get(0).getAsJsonObject();
							versionCodeFlag = json.get("ver").getAsString();
							downloadUrl = json.get("downloadUrl").getAsString();
							String[] reVer = versionCodeFlag.split("[.]");
							String inverName = ZKApplication.getVersionName();
							// Removes the characters the pattern matches from the installed
							// version name before it is split on dots.
							Pattern p = Pattern.compile("[^[0,1,2,3,4,5,6,7,8,9,\\.]]");
							Matcher m = p.matcher(inverName);
							inverName = m.replaceAll("");
							String[] inVer = (inverName == null) ? null : inverName.split("[.]");

							if (versionCodeFlag != null) {
								boolean hasNew = false;
								if (inVer != null) {
									// Walks the installed parts in order, treating a missing
									// server part as 0, and the first unequal part decides. For
									// example, server 1.3 against installed 1.2.5 is newer at part
									// 1, while server 1.2 against installed 1.2.1 is not, since 0
									// < 1 at part 2. A non-numeric part throws
									// NumberFormatException, which is caught below, and no dialog
									// appears.
									for (int i = 0; i < inVer.length; i++) {
										int ver = 0;
										if (i < reVer.length) {
											ver = Integer.valueOf(reVer[i]);
										}
										int inver = Integer.valueOf(inVer[i]);
										if (ver > inver) {
											hasNew = true;
											break;
										} else if (ver < inver) {
											hasNew = false;
											break;
										}
									}
								}
								// A newer version is offered even on silent checks; silent only
								// suppresses the up-to-date notice.
								if (hasNew) {
									showDownDialog(); // 如果有新版本，弹出下载对话框
								} else { // 当前版本就是最新版本，弹出提示信息
									if (!silent) {
										showNewestDialog();
									}
								}
							} else {
								if (!silent) {
									showNewestDialog();
								}
							}
						} else if (!silent) {
							showNewestDialog();
						}
					} else {
						if (progress != null) {
							progress.setMessage(context.getString(R.string.checkversion_failure));
							progress.setCanceledOnTouchOutside(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		RequestManager.add(context, builder.buildJsonObjectRequest());
	}

	private void showNewestDialog() {
		NoticeDialog dialog = new NoticeDialog(context, context.getString(R.string.checkversion_title),
				context.getString(R.string.checkversion_newest));
		dialog.show();
	}

	/**
	 * The message appends the server's version string to the success text.
	 */
	private void showDownDialog() {
		NoticeDialog dialog = new NoticeDialog(context, context.getString(R.string.checkversion_title),
				context.getString(R.string.checkversion_success) + versionCodeFlag);
		dialog.setOnClickListener(new NoticeDialog.OnClickListener() {
			@Override
			public void onClick(String data) {
				downloadAPKByDownloadManager(context, downloadUrl);
			}
		});
		dialog.setButtonText(context.getString(R.string.checkversion_download));
		dialog.show();
	}

	/**
	 * Returns without action for a null url, and shows a notice instead of downloading when
	 * external storage is not mounted, since the file goes to the public Downloads directory.
	 */
	private void downloadAPKByDownloadManager(Context context, String downloadUrl) {
		if (downloadUrl == null) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			NoticeDialog dialog = new NoticeDialog(context, context.getString(R.string.notice), context.getString(R.string.media_unmounted));
			dialog.setButtonText(context.getString(R.string.confirm));
			dialog.show();
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "StepperMobile.apk");
		request.setTitle(context.getString(R.string.app_name));
		request.setDescription(context.getString(R.string.downloading_update));
		// 设置为可见的通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");

		// The id returned by enqueue is saved under apk_download_id in preferences.
		long downloadId = downloadManager.enqueue(request);
		PreferencesUtils.putLong(context, "apk_download_id", downloadId);
	}

	public interface OnResultListener {
		public void onResult(int Flag, String version, String url);
	}

}
