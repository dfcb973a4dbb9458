/*
 * File and bitmap helpers for pictures: they choose where image files live, decode files at a
 * reduced sample size, and write downscaled JPEG copies. decode reads an image's size first and
 * then its pixels at a sample size fit for the requested dimensions; compressImage and
 * displayImageFromPath both go through it and then straighten the bitmap with Bimp.degree.
 */
package com.zaltarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.zaltarex.invitation.Bimp;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files for camera shots, avatars and screenshots, and their scaled decoding.
 */
public class ImageUtil {

	/**
	 * "name.jpg" in the app's external pictures folder, or in the cache folder when there is no
	 * external storage. The same name always gives the same file; it need not exist yet.
	 */
	public static File getOutputMediaFile(Context context, String name) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The folder is created on first use so a camera app or the compressor can write into it.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name + ".jpg");
	}

	/**
	 * The Uri a camera app may write the file to, or null when external storage is not mounted
	 * (callers then show media_unmounted).
	 */
	public static Uri getOutputMediaFileUri(Context context, File file) {
		// Both the mount state and the app folder are checked, since getOutputMediaFile can fall
		// back to the cache folder, which is not where a camera app should write.
		if (file == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) == null) {
			return null;
		}
		return Uri.fromFile(file);
	}

	/**
	 * Writes the image at path, scaled down to about 800 px a side and turned upright per EXIF,
	 * as a JPEG into getOutputMediaFile(context, name). When it cannot be decoded or written the
	 * original file is returned.
	 */
	public static File compressImage(Context context, String path, String name) {
		// The target is chosen by name, so compressing again with the same name overwrites the
		// earlier output.
		File out = getOutputMediaFile(context, name);
		Bitmap bitmap = decode(path, 800, 800);
		if (bitmap == null) {
			// A file that cannot be decoded is handed back unchanged, so callers always get a file
			// to use.
			return new File(path);
		}
		bitmap = Bimp.degree(bitmap, path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Quality 90; when compress reports false, control falls past the try to return the
			// original file.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				return out;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on a write failure or a false compress; any partly written output file stays on
		// disk.
		return new File(path);
	}

	/**
	 * Shows the image file in the view, decoded at about width x height. An unreadable file leaves
	 * the view as it is.
	 */
	public static void displayImageFromPath(String path, ImageView view, int width, int height) {
		Bitmap bitmap = decode(path, width, height);
		if (bitmap != null) {
			view.setImageBitmap(Bimp.degree(bitmap, path));
		}
	}

	private static Bitmap decode(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass: only the dimensions are read and no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing file or one that is not an image leaves a non-positive size, so null is
		// returned before the full decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Second pass: the pixels are decoded at the sample size chosen for the requested width
		// and height.
		options.inSampleSize = Bimp.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
