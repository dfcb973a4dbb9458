/*
 * Holds one reply, with its author, addressed user, content and times, and carries it between
 * Android components as a Parcelable. writeToParcel and createFromParcel walk the eleven fields in
 * one fixed order. Strings go through writeString and readString, and the two Long times go
 * through writeValue and readValue. The public setters fill a reply field by field before it is
 * sent or shown.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帖子的回复（课程问题的回复也用它）。
 */
public class NoteReply implements Parcelable {
	private String id;
	private String noteId;
	private String userId;
	private String userName;
	private String userAvatar;
	private String toUserId;
	private String toUserName;
	private String replyContent;
	/**
	 * Boxed so that a time can be absent. getGmtCreate may return null, and unboxing it without a
	 * check throws NullPointerException.
	 */
	private Long gmtCreate;
	private Long gmtModify;
	private String isDeleted;

	public NoteReply() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public Long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setGmtModify(Long gmtModify) {
		this.gmtModify = gmtModify;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel. The two times go through writeValue so null stays null.
		dest.writeString(id);
		dest.writeString(noteId);
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(userAvatar);
		dest.writeString(toUserId);
		dest.writeString(toUserName);
		dest.writeString(replyContent);
		dest.writeValue(gmtCreate);
		dest.writeValue(gmtModify);
		dest.writeString(isDeleted);
	}

	public static final Parcelable.Creator<NoteReply> CREATOR = new Parcelable.Creator<NoteReply>() {

		@Override
		public NoteReply[] newArray(int size) {
			return new NoteReply[size];
		}

		@Override
		public NoteReply createFromParcel(Parcel source) {
			// Reads the slots in the order they were written. Swapping two readString lines would
			// silently exchange those fields, for example userName and userAvatar, because string
			// slots look alike in a parcel.
			NoteReply reply = new NoteReply();
			reply.id = source.readString();
			reply.noteId = source.readString();
			reply.userId = source.readString();
			reply.userName = source.readString();
			reply.userAvatar = source.readString();
			reply.toUserId = source.readString();
			reply.toUserName = source.readString();
			reply.replyContent = source.readString();
			// readValue yields the Long written earlier, or null. Long's class loader is enough
			// because Long is a platform class.
			reply.gmtCreate = (Long) source.readValue(Long.class.getClassLoader());
			reply.gmtModify = (Long) source.readValue(Long.class.getClassLoader());
			reply.isDeleted = source.readString();
			return reply;
		}
	};
}
