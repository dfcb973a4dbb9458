/*
 * Clickable text span for a user name in a note or reply, carrying the name, user id, a replied
 * flag, the Note and the NoteReply target. A click forwards all of them to the listener set with
 * setOnNameClickListener. Drawing uses a fixed link color with no underline. writeToParcel stores
 * the fields so the span can travel in a Parcel.
 */
package com.zaltarex.text.style;

import android.graphics.Color;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.NoteReply;

public class NameSpan extends ClickableSpan implements ParcelableSpan{

	private String userName;
	private String userId;
	private boolean isReplyed;
	private Note note;
	private NoteReply to;
	private OnNameClickListener onClickListener;
	
	public NameSpan(String userName, String userId,
			boolean isReplyed, Note note, NoteReply to) {
		super();
		this.userName = userName;
		this.userId = userId;
		this.isReplyed = isReplyed;
		this.note = note;
		this.to = to;
	}
	
	@Override
	public void onClick(View widget) {
		if(onClickListener != null){
			// Without a registered listener the click does nothing.
			onClickListener.onNameClick(widget, userName, userId, isReplyed, note, to);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(userId);
		// The boolean is written as 1 or 0; a reader must restore the fields in this same order.
		dest.writeInt(isReplyed? 1 : 0);
		dest.writeParcelable(note, flags);
		dest.writeParcelable(to, flags);
	}

	@Override
	public int getSpanTypeId() {
		return 11;
	}

	@Override
	public int getSpanTypeIdInternal() {
		return 11;
	}

	@Override
	public void writeToParcelInternal(Parcel dest, int flags) {
		
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#ff0079d2"));
		ds.setUnderlineText(false);
	}
	
	public void setOnNameClickListener(OnNameClickListener onNameClickListener){
		this.onClickListener = onNameClickListener;
	}
	
	public interface OnNameClickListener{
		void onNameClick(View widget, String userName, String userId, boolean isReplyed, Note note, NoteReply to);
	}

}
