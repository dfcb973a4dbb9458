/*
 * Orders friends in ascending order of their pinyin field using String.compareTo, which compares
 * character by character.
 */
package com.zaltarex.sport.bean.utils;

import com.zaltarex.sport.bean.Friend;

import java.util.Comparator;

public class FriendComparator implements Comparator<Friend> {

	public int compare(Friend lhs, Friend rhs) {
        return lhs.pinyin.compareTo(rhs.pinyin);
	}

}
