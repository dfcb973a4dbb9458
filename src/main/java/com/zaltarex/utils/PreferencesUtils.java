/*
 * Thin wrappers over SharedPreferences in private mode. Every call opens the file through prefs
 * and, for writes, commits at once, returning whether the write reached storage. The overloads
 * without a name all use PREFERENCE_NAME, so values written and read through them meet in the same
 * file.
 */
package com.zaltarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences. Without a file name they go to the default file.
 */
public class PreferencesUtils {

	/**
	 * The file behind every overload that takes no name.
	 */
	public static final String PREFERENCE_NAME = "zaltarex";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return putString(context, PREFERENCE_NAME, key, value);
	}

	public static boolean putString(Context context, String name, String key, String value) {
		// commit() writes synchronously and reports success, so the caller blocks on disk I/O but
		// knows the result; each put opens its own editor.
		return prefs(context, name).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// A missing key reads as null.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context, PREFERENCE_NAME).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		// Written to the default file only; there is no named overload.
		return prefs(context, PREFERENCE_NAME).edit().putInt(key, value).commit();
	}

	public static boolean putLong(Context context, String key, long value) {
		return putLong(context, PREFERENCE_NAME, key, value);
	}

	public static boolean putLong(Context context, String name, String key, long value) {
		return prefs(context, name).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		// A missing key reads as -1, which lets callers tell "never stored" from a stored 0.
		return getLong(context, PREFERENCE_NAME, key, -1L);
	}

	public static long getLong(Context context, String name, String key, long defaultValue) {
		return prefs(context, name).getLong(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context, PREFERENCE_NAME).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context, PREFERENCE_NAME).getBoolean(key, defaultValue);
	}
}
