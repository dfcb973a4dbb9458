/*
 * Keeps a process-wide map of friends keyed by user id, which setFriends replaces wholesale and
 * which callers read by id, by search key or as a full list. search matches the key against each
 * friend's name, then matches its pinyin against the friend's initials and full pinyin.
 * reloadFriend asks UserAction to load the last user's friends and hands the result to the
 * caller's listener; the shown code does not fill the map itself.
 */
package com.zaltarex.manager;

import android.content.Context;

import com.easemob.util.HanziToPinyin;
import com.zaltarex.http.Request;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendManager {
	
	private static Map<String, Friend> friends = new HashMap<>();
	
	private FriendManager() {
	}
	
	public Friend getFriendById(String userId) {
		return friends.get(userId);
	}
	
	/**
	 * Clears the old entries first, so friends missing from the new list are dropped; a null list
	 * leaves the map empty, and a duplicate userId keeps the later entry.
	 */
	public static void setFriends(List<Friend> friends) {
		if(FriendManager.friends == null) {
			FriendManager.friends = new HashMap<String, Friend>();
		} else {
			FriendManager.friends.clear();
		}
		if(friends == null) return;
		for(Friend friend : friends) {
			FriendManager.friends.put(friend.userId, friend);
		}
	}
	
	/**
	 * A friend is added at most once, on the first test that passes: name contains the key, then
	 * initials contain the key's lowercase pinyin, then full pinyin equals it exactly.
	 */
	public static List<Friend> search(String key) {
		final List<Friend> resultList = new ArrayList<Friend>();
		if(friends == null) return resultList;
		for(String id : friends.keySet()) {
			if(friends.get(id).userName.contains(key)) {
				resultList.add(friends.get(id));
				continue;
			}
			
			final String keyPinYin = getPinYin(key);
			if(friends.get(id).initials.contains(keyPinYin)) {
				resultList.add(friends.get(id));
				continue;
			}
			
			if(friends.get(id).pinyin.equals(keyPinYin)) {
				resultList.add(friends.get(id));
				continue;
			}
		}
		return resultList;
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the map; order follows HashMap
	 * iteration and is unspecified.
	 */
	public static List<Friend> getFriends() {
		final List<Friend> resultList = new ArrayList<Friend>();
		if(friends == null) return resultList;
		for(String id : friends.keySet()) {
			resultList.add(friends.get(id));
		}
		return resultList;
	}
	
	public static void remove(String friendId) {
		friends.remove(friendId);
	}
	
	/**
	 * Does nothing when no user is logged in; if creating or calling UserAction throws, the error
	 * is only printed and the listener is never called.
	 */
	public static void reloadFriend(Context context, Request.OnResultListener<List<Friend>> listener) {
		if(ZKApplication.getLastUser() != null) {
			try {
				final UserAction action = new UserAction(context); 
				action.loadFriends(
						ZKApplication.getLastUser().userId, true, listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Tokens that cannot be converted keep their source text, and the joined result is lowercased,
	 * so "Ab" becomes "ab"; null input yields an empty string.
	 */
	private static String getPinYin(String input) {
        if (input == null) {
            return "";

        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: token converted to pinyin
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        String retrunString = sb.toString().toLowerCase(Locale.getDefault());
        return retrunString;
    }

}
