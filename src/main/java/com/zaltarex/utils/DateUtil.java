/*
 * Static helpers that turn epoch-millisecond times into fixed-pattern strings, and classify a time
 * against the current clock and calendar day.
 */
package com.zaltarex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for list times and record ids. Every time argument is epoch milliseconds and is
 * shown in the default time zone.
 */
public class DateUtil {

	private static String format(String pattern, long time) {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between calls or threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static String getHHmm(long time) {
		return format("HH:mm", time);
	}

	public static String getMMdd_HHmm(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String getYyyyMMdd_HHmm(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** The current date as digits, e.g. "240510". */
	public static String getyyMMdd() {
		return format("yyMMdd", System.currentTimeMillis());
	}

	/** The current date and time as digits, e.g. "240510083000". */
	public static String getyyMMddHHmmss() {
		return format("yyMMddHHmmss", System.currentTimeMillis());
	}

	/**
	 * Whole minutes from time until now; negative when time lies in the future.
	 */
	public static int getMinute(long time) {
		long diff = System.currentTimeMillis() - time;
		// Integer division truncates toward zero: 119 seconds ago gives 1, and 30 seconds in the
		// future gives 0 rather than -1.
		return (int) (diff / 60000L);
	}

	/**
	 * 2 when time falls on today's calendar day, 1 on yesterday's, 0 otherwise.
	 */
	public static int isYeaterday(long time) {
		// The Calendar starts at now in the default zone; clearing the time fields gives today's
		// midnight, one day back gives yesterday's, and two days forward from there gives
		// tomorrow's, with Calendar carrying month and year changes.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long todayStart = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, -1);
		long yesterdayStart = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 2);
		long tomorrowStart = day.getTimeInMillis();
		// Both ranges include their start and exclude their end, so a time exactly at today's
		// midnight counts as today, not yesterday.
		if (time >= todayStart && time < tomorrowStart) {
			return 2;
		} else if (time >= yesterdayStart && time < todayStart) {
			return 1;
		}
		return 0;
	}
}
