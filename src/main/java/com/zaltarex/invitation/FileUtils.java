/*
 * Static helpers for the image cache folder: getImageCacheDir finds or creates it, copyFile puts a
 * copy of a file into a folder, and deleteFile removes a file only when it sits directly in that
 * folder.
 */
package com.zaltarex.invitation;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the note being written: the cache folder for the processed copies of its images.
 */
public class FileUtils {

	/**
	 * The folder for image copies, made when missing: "images" in the app's external cache, or in
	 * its internal cache without external storage.
	 */
	public static File getImageCacheDir(Context context) {
		File base = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "images");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Copies the file into the folder under its own name.
	 */
	public static void copyFile(File source, File dir) throws IOException {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			// A file of the same name already in the folder is overwritten.
			OutputStream out = new FileOutputStream(new File(dir, source.getName()));
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes a copy; only files inside the image cache folder are touched, never the originals.
	 */
	public static boolean deleteFile(Context context, String path) {
		if (path == null) return false;
		File file = new File(path);
		File dir = getImageCacheDir(context);
		// Compares the parent folder's absolute path with the cache folder's, so images/a.jpg is
		// deleted while images/x/a.jpg and files elsewhere stay.
		if (file.isFile() && dir.getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
			return file.delete();
		}
		return false;
	}
}
