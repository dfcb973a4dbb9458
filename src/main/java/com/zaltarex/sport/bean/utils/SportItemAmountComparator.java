/*
 * Orders sport items in ascending order of amount, returning 1 when the left amount is larger, 0
 * when the two are equal and -1 otherwise.
 */
package com.zaltarex.sport.bean.utils;

import com.zaltarex.sport.bean.SportItem;

import java.util.Comparator;

public class SportItemAmountComparator implements Comparator<SportItem> {

	public int compare(SportItem lhs, SportItem rhs) {
		return (lhs.amount > rhs.amount ? 1 : (lhs.amount == rhs.amount ? 0 : -1));
	}

}
