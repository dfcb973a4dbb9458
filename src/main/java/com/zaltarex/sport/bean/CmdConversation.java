package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Messages are kept sorted by gmtCreate, oldest first, after every add.
 */
public class CmdConversation implements Parcelable {
	private CmdMessage lastMessage;
	private ArrayList<CmdMessage> messages;
	private long unreadMessageNumber = 0;
	
	public CmdConversation() {}
	
	public CmdConversation(CmdMessage lastMessage) {
		super();
		this.lastMessage = lastMessage;
	}

	public void addMessage(CmdMessage cmdMessage) {
		if (messages == null) {
			messages = new ArrayList<CmdMessage>();
		}
		messages.add(cmdMessage);
		// The whole list is re-sorted on each single add.
		sortMessage();
	}
	
	public void addAllMessage(List<CmdMessage> messages) {
		if (this.messages == null) {
			this.messages = new ArrayList<CmdMessage>();
		}
		this.messages.addAll(messages);
		sortMessage();
	}

	public List<CmdMessage> getAllMessages() {
		return messages;
	}

	/**
	 * Without an explicit lastMessage, this falls back to the final element, which after sorting
	 * is the newest message.
	 */
	public CmdMessage getLastMessage() {
		if (lastMessage == null) {
			if (messages != null && messages.size() > 0) {
				return messages.get(messages.size() - 1);
			} else {
				return null;
			}
		} else {
			return lastMessage;
		}
	}
	
	public void setUnreadMsgCount(long count) {
		unreadMessageNumber = count;
	}

	public long getUnreadMsgCount() {
		return unreadMessageNumber;
	}

	/**
	 * A lone lastMessage with no list counts as one message.
	 */
	public int getMsgCount() {
		if (messages != null) {
			return messages.size();
		} else if (lastMessage != null) {
			return 1;
		} else {
			return 0;
		}
	}

	private void sortMessage() {
		if (messages != null) {
			Collections.sort(messages, new CmdMessageComparator());
		}
	}
	
	/**
	 * 返回最后一条消息发送方的用户对象
	 */
	public User toUser() {
		User user = null;
		CmdMessage cmdMessage = getLastMessage();
		if (cmdMessage != null) {
			user = new User();
			// fromId is prefixed, so fromId 12 becomes userId "gym12".
			user.userId = "gym" + cmdMessage.fromId;
			user.headIcon = cmdMessage.fromIcon;
			user.userName = cmdMessage.fromName;
		}
		return user;
	}
	
	private class CmdMessageComparator implements Comparator<CmdMessage> {
		
		@Override
		public int compare(CmdMessage lhs, CmdMessage rhs) {
			// Sorts ascending by creation time. A null gmtCreate throws NullPointerException on
			// unboxing.
			return lhs.gmtCreate > rhs.gmtCreate ? 1 : lhs.gmtCreate.longValue() == rhs.gmtCreate.longValue() ? 0 : -1;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The write order (last message, unread count, list) must match createFromParcel.
		dest.writeParcelable(lastMessage, flag);
		dest.writeLong(unreadMessageNumber);
		dest.writeList(messages);
	}
	
	public static final Parcelable.Creator<CmdConversation> CREATOR = new Creator<CmdConversation>() {
		
		@Override
		public CmdConversation[] newArray(int size) {
			return new CmdConversation[size];
		}
		
		@Override
		public CmdConversation createFromParcel(Parcel source) {
			CmdConversation conversation = new CmdConversation();
			conversation.lastMessage = source.readParcelable(CmdMessage.class.getClassLoader());
			conversation.unreadMessageNumber = source.readLong();
			// After unparcelling, messages is always non-null, possibly empty. getMsgCount then
			// returns 0 even when lastMessage is set.
			conversation.messages = new ArrayList<CmdMessage>();
			source.readList(conversation.messages, CmdMessage.class.getClassLoader());
			return conversation;
		}
	};
}
