/*
 * Holds one invite notice with sender, recipient, state, text and timestamps, and passes it
 * between components as a Parcelable. writeToParcel and CREATOR.createFromParcel handle the same
 * twelve fields in one fixed order, so a field added to one must be added to the other at the same
 * position. Messages order by gmtCreate ascending, and getContent picks a localized text from
 * state.
 */
package com.zaltarex.sport.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltarex.sport.R;

public class InviteMessage implements Parcelable, Comparable<InviteMessage> {
	
	public String id;
	public String userId;
	/**
	 * The default 0 falls to the last branch of getContent.
	 */
	public int state = 0;
	public String headIcon;
	public String sex;
	public String toUserId;
	public String toUserName;
	public String userName;
	public String content;
	public long gmtCreate;
	public long gmtModify;
	public String isDeleted;
	
	public InviteMessage() {
		
	}

	public InviteMessage(String id) {
		super();
		this.id = id;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here must match the order of reads in createFromParcel.
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeInt(state);
		dest.writeString(headIcon);
		dest.writeString(sex);
		dest.writeString(toUserId);
		dest.writeString(toUserName);
		dest.writeString(userName);
		dest.writeString(content);
		dest.writeLong(gmtCreate);
		dest.writeLong(gmtModify);
		dest.writeString(isDeleted);
	}
	
	public static final Parcelable.Creator<InviteMessage> CREATOR = new Creator<InviteMessage>() {

		@Override
		public InviteMessage[] newArray(int size) {
			return new  InviteMessage[size];
		}

		@Override
		public InviteMessage createFromParcel(Parcel s) {
			// Starts from the no-arg constructor and fills each field in the order writeToParcel
			// wrote it.
			InviteMessage obj= new InviteMessage();
			obj.id = s.readString();
			obj.userId = s.readString();
			obj.state = s.readInt();
			obj.headIcon = s.readString();
			obj.sex = s.readString();
			obj.toUserId = s.readString();
			obj.toUserName = s.readString();
			obj.userName = s.readString();
			obj.content = s.readString();
			obj.gmtCreate = s.readLong();
			obj.gmtModify = s.readLong();
			obj.isDeleted = s.readString();
			return obj;
		}
		
	};

	@Override
	public int compareTo(InviteMessage another) {
		// Compares with > and == instead of subtracting, which keeps large long timestamps from
		// overflowing the int result; earlier gmtCreate sorts first.
		return gmtCreate > another.gmtCreate ? 1 : (gmtCreate == another.gmtCreate ? 0 : -1);
	}

	public long getMsgTime() {
		return gmtCreate;
	}
	
	public String getContent(Context context) {
		// State 2 selects the refused text, 3 the accepted text, and any other value the added
		// text; userName fills the format argument of whichever string is chosen.
		return (state == 2) ? context.getString(R.string.invite_message_berefuse, userName)
				: ((state == 3) ? context.getString(R.string.invite_message_beaccept, userName)
				: context.getString(R.string.invite_message_beadd, userName));
	}
	
	public String getTitle(Context context) {
		return context.getString(R.string.invite_message);
	}
}
