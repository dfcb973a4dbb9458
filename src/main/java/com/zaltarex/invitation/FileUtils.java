package com.zaltarex.invitation;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The folder that holds the processed copies of a post's images, and the file work on it.
 */
public class FileUtils {

	/**
	 * "images" under the external cache folder (the internal one without external storage),
	 * created when missing.
	 */
	public static File getImageCacheDir(Context context) {
		File cache = context.getExternalCacheDir();
		if (cache == null) {
			cache = context.getCacheDir();
		}
		File dir = new File(cache, "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Copies the file into dir under its own name, replacing a file of that name.
	 */
	public static void copyFile(File src, File dir) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, src.getName()));
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Deletes the file only when it lies in getImageCacheDir: an image whose copy failed keeps
	 * the user's original path in extra, and that original must survive.
	 */
	public static boolean deleteFile(Context context, String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		File dir = getImageCacheDir(context);
		if (file.isFile() && dir.getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
			return file.delete();
		}
		return false;
	}
}
