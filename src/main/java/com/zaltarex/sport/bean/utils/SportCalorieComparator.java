/*
 * Orders sports in ascending order of calorie, comparing float values and returning 1, 0 or -1;
 * for example, 120.5 against 80 gives 1.
 */
package com.zaltarex.sport.bean.utils;

import com.zaltarex.sport.bean.Sport;

import java.util.Comparator;

public class SportCalorieComparator implements Comparator<Sport> {

	public int compare(Sport lhs, Sport rhs) {
		return (lhs.calorie.floatValue() > rhs.calorie.floatValue() ? 1 : (lhs.calorie.floatValue() == rhs.calorie.floatValue() ? 0 : -1));
	}

}
