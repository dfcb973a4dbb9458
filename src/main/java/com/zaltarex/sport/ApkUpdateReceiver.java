/*
 * Reacts to finished system downloads. When the finished download's id equals the id saved under
 * "apk_download_id" in preferences, it opens the downloaded file with an APK-typed view intent so
 * the package installer can handle it. Any exception is printed and ignored.
 */
package com.zaltarex.sport;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaltarex.utils.PreferencesUtils;

public class ApkUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) { // 下载完成
			// 判断完成的下载ID是否是APK文件的id
			try {
				long id = PreferencesUtils.getLong(context, "apk_download_id");
				long cid = intent.getLongExtra("extra_download_id", -1);
				if (cid == id) {
					DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Intent install = new Intent(Intent.ACTION_VIEW);
					Uri downloadFileUri = dManager.getUriForDownloadedFile(cid);
					install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
					// Starting an activity from a receiver's context, which is not an activity,
					// requires FLAG_ACTIVITY_NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
