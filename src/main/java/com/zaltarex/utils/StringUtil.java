/*
 * Text helpers: a phone-number check and two scanners that pull web addresses and "#topic#" marks
 * out of free text.
 */
package com.zaltarex.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Anchored, so the whole trimmed string must match; " 13800000000 " passes, while a 12-digit
	 * string does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	private static final Pattern URL = Pattern.compile(
			"(https?://|ftp://|www\\.)[A-Za-z0-9\\-._~:/?#@!$&'()*+,;=%]+");

	/**
	 * 手机号：以 1 开头的 11 位数字。
	 */
	public static boolean isPhoneNumber(String phone) {
		return !TextUtils.isEmpty(phone) && PHONE.matcher(phone.trim()).matches();
	}

	/**
	 * Web addresses in text order, duplicates kept; null when there is none.
	 */
	public static ArrayList<String> findUrl(String content) {
		if (content == null) {
			return null;
		}
		ArrayList<String> urls = new ArrayList<String>();
		Matcher m = URL.matcher(content);
		while (m.find()) {
			urls.add(m.group());
		}
		// Callers get null rather than an empty list and must check for it.
		return urls.size() > 0 ? urls : null;
	}

	/**
	 * Topics written as "#name#", pairing '#' marks left to right, each with its marks as in
	 * Note.getTopic(); duplicates and empty "##" are left out. A lone trailing '#' is ignored.
	 */
	public static ArrayList<String> findTopic(String content) {
		ArrayList<String> topics = new ArrayList<String>();
		if (content == null) {
			return topics;
		}
		// Marks are consumed in pairs, so a closing '#' never opens the next topic: in "##x#" the
		// first pair is empty and skipped, and the '#' after x has no partner, so nothing is
		// found.
		int start = content.indexOf('#');
		while (start >= 0) {
			int end = content.indexOf('#', start + 1);
			if (end < 0) {
				break;
			}
			String topic = content.substring(start, end + 1);
			// Each topic keeps both '#' marks, so "#run#" and "run" are different entries.
			if (end > start + 1 && !topics.contains(topic)) {
				topics.add(topic);
			}
			start = content.indexOf('#', end + 1);
		}
		return topics;
	}
}
