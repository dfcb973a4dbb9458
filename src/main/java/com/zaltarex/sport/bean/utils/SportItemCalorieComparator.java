/*
 * Orders sport items in ascending order of calorie; for calories 50 and 200, compare returns -1,
 * which puts the first item earlier.
 */
package com.zaltarex.sport.bean.utils;

import com.zaltarex.sport.bean.SportItem;

import java.util.Comparator;

public class SportItemCalorieComparator implements Comparator<SportItem> {
	public int compare(SportItem lhs, SportItem rhs) {
		return (lhs.calorie > rhs.calorie ? 1 : (lhs.calorie == rhs.calorie ? 0 : -1));
	}
}
