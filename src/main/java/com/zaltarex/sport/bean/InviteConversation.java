/*
 * Keeps an invite conversation's messages in one list, sorted by gmtCreate ascending after each
 * addAllMessage, so the last element is then the newest. The list is created on the first
 * addAllMessage and is null until then, so every reader checks for null before touching it.
 */
package com.zaltarex.sport.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteConversation {

	private ArrayList<InviteMessage> messages;

	/**
	 * Appends, then resorts the whole list; Collections.sort is stable, so messages with equal
	 * gmtCreate keep their arrival order.
	 */
	public void addAllMessage(List<InviteMessage> _messages) {
		if (messages == null) {
			messages = new ArrayList<InviteMessage>();
		}
		messages.addAll(_messages);
		sortMessage();
	}
	
	/**
	 * Returns the live list, not a copy, or null before the first add; changes made through it are
	 * not resorted.
	 */
	public List<InviteMessage> getAllMessages() {
		return messages;
	}
	
	/**
	 * Empties the list but keeps the instance, so getAllMessages returns an empty list afterwards
	 * rather than null.
	 */
	public void clear() {
		if (messages != null) {
			messages.clear();
		}
	}
	
	/**
	 * Returns the final element, which after sorting has the largest gmtCreate. Returns null when the
	 * list is null or empty.
	 */
	public InviteMessage getLastMessage () {
		if (messages != null && messages.size() > 0) {
			return messages.get(messages.size() - 1);
		}
		
		return null;
	}

	/**
	 * Same ascending gmtCreate order as InviteMessage.compareTo.
	 */
	private class InviteMessageComparator implements Comparator<InviteMessage> {
		@Override
		public int compare(InviteMessage lhs, InviteMessage rhs) {
			return lhs.gmtCreate > rhs.gmtCreate ? 1 : (lhs.gmtCreate == rhs.gmtCreate ? 0 : -1);
		}
	}

	private void sortMessage(){
		if (messages != null) {
			Collections.sort(messages, new InviteMessageComparator());
		}
	}

	/**
	 * Returns the total message count, the same value as getMsgCount.
	 */
	public int getUnreadMsgCount() {
		return ((messages != null) ? messages.size() : 0);
	}
	
	public int getMsgCount() {
		return ((messages != null) ? messages.size() : 0);
	}

}
