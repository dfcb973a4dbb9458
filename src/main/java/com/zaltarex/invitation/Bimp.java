/*
 * Prepares the shared list of picked images: decodes files into bitmaps sized to fit and turned
 * upright by their EXIF orientation, and writes scaled copies into the image cache directory. The
 * static images list is shared state that other screens read and edit. compressImage and copyImage
 * record the prepared file's path in each entry's extra, and leave an entry alone once extra is
 * set. revisionImageSize passes its decoded bitmap to degree for rotation, and compressImage gets
 * its sample factor from calculateInSampleSize.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Bimp {
	public static final int MAX = 6;
	public static ArrayList<Image> images = new ArrayList<Image>();
	public static CharSequence content = "";
	/**
	 * Decodes the file at path and rotates it upright through degree. The file is downscaled by a
	 * power of two only when it is over 1 MB. The first decode reads bounds only, so outWidth and
	 * outHeight are known before any pixels load.
	 */
	public static Bitmap revisionImageSize(String path) throws Exception {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		File tmpFile = new File(path);
		if (tmpFile.length() > 1 * 1024 * 1024) {
			// halve the size until both sides fit within 1000px
			while (true) {
				// Picks the smallest i at which both sides shifted right by i are at most 1000.
				// E.g. 4000x3000 passes first at i=2 (1000x750), giving inSampleSize 4.
				if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
					in = new BufferedInputStream(new FileInputStream(tmpFile));
					options.inSampleSize = (int) Math.pow(2.0D, i);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(in, null, options);
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				i += 1;
			}
	
		} else {
			in = new BufferedInputStream(new FileInputStream(tmpFile));
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return degree(bitmap, path);
	}
	/**
	 * Copies every listed image into the cache as millis_index.subtype, e.g. millis_2.png.
	 */
	public static void copyImage(Context c) throws Exception {
	    for (int i = 0; i < images.size(); i++) {
	    	copyImage(c, images.get(i), System.currentTimeMillis() + "_" + i + "." + images.get(i).mimeType());
	    }
	}
	/**
	 * Copies data into the cache directory under its own name, renames the copy to newName and
	 * stores that path in extra. Does nothing when extra is null or empty.
	 */
	private static void copyImage(Context c, Image img, String newName) throws IOException{
		if (TextUtils.isEmpty(img.extra)) {
			File imgIn = new File(img.data);
			FileUtils.copyFile(imgIn, FileUtils.getImageCacheDir(c));
			File imgOut = new File(FileUtils.getImageCacheDir(c) + File.separator + imgIn.getName());
			
			File nf = new File(imgOut.getParentFile().getAbsolutePath() + "/" + newName);
			imgOut.renameTo(nf);
			img.extra = imgOut.getParent() + File.separator + newName;
		} 
	}
	/**
	 * Writes a downscaled, recompressed copy of each image whose extra is null. If decoding or
	 * writing fails, extra falls back to the original data path, so later calls skip the entry.
	 */
	public static void compressImage(Context c) {
		for (int i = 0;i < images.size(); i++) {
			if (images.get(i).extra == null) {
				BufferedInputStream imageIn = null;
				BufferedOutputStream compressImageOut = null;
				File compressImage = null;
				try{
					imageIn = new BufferedInputStream(new FileInputStream(images.get(i).data));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory.decodeStream(imageIn, null, options);
					imageIn.close();
					int size = 800;
					// very long images are copied unchanged instead of being downscaled
					if ((options.outWidth > options.outHeight * 2) || (options.outHeight > options.outWidth * 2)) {
						copyImage(c, images.get(i), System.currentTimeMillis() + "_" + i + "." + images.get(i).mimeType());
						continue;
					} else {
						imageIn = new BufferedInputStream(new FileInputStream(images.get(i).data));
						options.inSampleSize = calculateInSampleSize(options, size, size);
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeStream(imageIn, null, options);
						String mimeType = images.get(i).mimeType();
						// A missing subtype or GIF is written as JPEG, since compress below only
						// uses PNG or JPEG.
						if (TextUtils.isEmpty(mimeType)) {
							mimeType = "jpeg";
						}
						if ("gif".equalsIgnoreCase(mimeType)){
							mimeType = "jpeg";
						}
						compressImage = new File(FileUtils.getImageCacheDir(c), System.currentTimeMillis() + "_" + i + "." + mimeType);
						compressImageOut = new BufferedOutputStream(new FileOutputStream(compressImage));
						boolean compress = false;
						if (bitmap != null) {
							if ("png".equalsIgnoreCase(mimeType)) {
								compress = bitmap.compress(Bitmap.CompressFormat.PNG, 90, compressImageOut);
							} else {
								compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, compressImageOut);
								}
							// The stored size is that of the sampled bitmap, not of the source
							// file.
							images.get(i).width = bitmap.getWidth();
							images.get(i).height = bitmap.getHeight();
						}
						// compress stays false when the decode returned null or compression
						// failed; extra then points at the original.
						if (compress) {
							images.get(i).extra = compressImage.getAbsolutePath();
							// Originals whose path contains CAM_IMG_ are deleted once a copy
							// exists.
							if (images.get(i).data.contains("CAM_IMG_")) {
								File tmpImg = new File(images.get(i).data);
								if (tmpImg.isFile()){
									tmpImg.delete();
								}
							}
						} else {
							images.get(i).extra = images.get(i).data;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					images.get(i).extra = images.get(i).data;
				} finally {
					if (imageIn != null) {
						try {
							imageIn.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (compressImageOut != null) {
						try {
							compressImageOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * Returns the smaller of the two side ratios, each rounded to nearest, or 1 when both sides
	 * fit. E.g. 3264x2448 against 800: width round(4.08)=4, height round(3.06)=3, result 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float)height / (float)reqHeight);
			final int widthRatio = Math.round((float)width / (float)reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	/**
	 * Rotates by 90, 180 or 270 degrees to match the EXIF orientation. Any other orientation, or
	 * an unreadable file, returns the bitmap unchanged.
	 */
	public static Bitmap degree(Bitmap bitmap, String imgPath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imgPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			Bitmap source = bitmap;
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
			source.getHeight(), m, true);
			// After a rotation the input bitmap is recycled, so callers must use only the returned
			// one.
			source.recycle();
		}
		return bitmap;
	}
}
