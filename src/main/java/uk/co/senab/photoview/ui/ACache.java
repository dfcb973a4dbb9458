/*
 * Shares one cache object per folder and stores each value as a whole file named from its key.
 * Reads refresh a file's modified time, and every put trims the folder oldest-first by that time,
 * so the modified time serves as the use order.
 */
package uk.co.senab.photoview.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Byte cache on disk: one file per key in the given folder. When a put takes the folder over
 * maxSize bytes or maxCount files, the least recently used files go.
 */
public class ACache {
	/**
	 * Keyed by absolute path; a later get for the same folder returns the first object, which
	 * keeps its first limits.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File dir;
	private final long maxSize;
	private final int maxCount;

	private ACache(File dir, long maxSize, int maxCount) {
		this.dir = dir;
		this.maxSize = maxSize;
		this.maxCount = maxCount;
	}

	public static ACache get(File dir, long maxSize, int maxCount) {
		synchronized (instances) {
			ACache cache = instances.get(dir.getAbsolutePath());
			if (cache == null) {
				dir.mkdirs();
				cache = new ACache(dir, maxSize, maxCount);
				instances.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** The bytes kept under key, or null. */
	public synchronized byte[] getAsBinary(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized from the file length before reading; a read that ends early returns
		// null.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int done = 0;
				while (done < data.length) {
					int n = in.read(data, done, data.length - done);
					if (n < 0) {
						return null;
					}
					done += n;
				}
			} finally {
				in.close();
			}
			file.setLastModified(System.currentTimeMillis());
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void put(String key, byte[] value) {
		dir.mkdirs();
		File file = file(key);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write leaves no partial file behind, and no trim runs.
			file.delete();
			return;
		}
		trim();
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		int count = files.length;
		// The last file in modified order, normally the one just put, is never deleted, even if it
		// alone is over the limits; for example, with maxCount 3 and 5 files the two oldest go.
		for (int i = 0; i < files.length - 1 && (size > maxSize || count > maxCount); i++) {
			size -= files[i].length();
			count--;
			files[i].delete();
		}
	}
}
