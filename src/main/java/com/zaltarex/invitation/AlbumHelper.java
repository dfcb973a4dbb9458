/*
 * Singleton over the media store: init keeps a content resolver, and getImagesBucketList builds
 * the album list on the first call or when refresh is true. readBuckets first loads every
 * thumbnail keyed by image id. It then walks the images newest first, attaches their thumbnails
 * and groups them into buckets in the order each bucket is first seen. Finally it sorts each
 * bucket's list with Image.ImageComparator.
 */
package com.zaltarex.invitation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's pictures from the media store, grouped by album. The list is read once and
 * kept until a refresh is asked for.
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver resolver;
	/**
	 * The cached result: the same list object goes to every caller until a refresh replaces it.
	 */
	private List<ImageBucket> buckets;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept, and later calls do nothing.
		if (resolver == null) {
			resolver = context.getContentResolver();
		}
	}

	/**
	 * Albums with their images, newest first; refresh reads the media store again.
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Synchronized, so concurrent callers wait for a single read and then share its result.
		if (buckets == null || refresh) {
			buckets = readBuckets();
		}
		return buckets;
	}

	private HashMap<Integer, Thumbnail> readThumbnails() {
		HashMap<Integer, Thumbnail> thumbnails = new HashMap<Integer, Thumbnail>();
		String[] columns = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Thumbnail t = new Thumbnail(cursor.getInt(0), cursor.getInt(1), cursor.getString(2));
					// Keyed by the image id; when several thumbnails point at one image, the last
					// one read wins.
					thumbnails.put(t.imageId, t);
				}
			} finally {
				cursor.close();
			}
		}
		return thumbnails;
	}

	private List<ImageBucket> readBuckets() {
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		// Without init there is no resolver and an empty list is returned; that empty list is
		// cached, so images show up only after a refresh once init has run.
		if (resolver == null) {
			return new ArrayList<ImageBucket>();
		}
		HashMap<Integer, Thumbnail> thumbnails = readThumbnails();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE};
		// Sorted by DATE_ADDED descending, so buckets come out in the order of their newest image.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Image image = new Image();
					image.id = cursor.getInt(0);
					image.name = cursor.getString(1);
					image.data = cursor.getString(2);
					image.title = cursor.getString(3);
					image.size = cursor.getInt(4);
					image.bucketName = cursor.getString(5);
					image.bucketId = cursor.getString(6);
					image.width = cursor.getInt(7);
					image.height = cursor.getInt(8);
					image.added = cursor.getLong(9);
					image.mimeType = cursor.getString(10);
					image.thumbnail = thumbnails.get(image.id);
					// An image with no file path is read but not added to any bucket.
					if (image.data == null) continue;

					// A null bucket id maps to the empty key, so all such images share one bucket.
					String key = image.bucketId == null ? "" : image.bucketId;
					ImageBucket bucket = map.get(key);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketId = image.bucketId;
						bucket.bucketName = image.bucketName;
						map.put(key, bucket);
					}
					bucket.imageList.add(image);
				}
			} finally {
				cursor.close();
			}
		}
		List<ImageBucket> result = new ArrayList<ImageBucket>(map.values());
		for (ImageBucket bucket : result) {
			// Within each bucket the comparator's order replaces the query's date order.
			Collections.sort(bucket.imageList, new Image.ImageComparator());
		}
		return result;
	}
}
