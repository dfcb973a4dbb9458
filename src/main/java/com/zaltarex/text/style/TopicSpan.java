/*
 * Clickable text span for a topic, holding its text and id and drawn in the same fixed color
 * without underline as the other spans here. A click passes topic and topicId to the
 * OnTopicClickListener if one is set. writeToParcel stores the two strings in that order.
 */
package com.zaltarex.text.style;

import android.graphics.Color;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TopicSpan extends ClickableSpan implements ParcelableSpan{
	
	private String topic;
	private String topicId;
	private OnTopicClickListener onClickListener;
	
	public TopicSpan(String topic, String topicId) {
		super();
		this.topic = topic;
		this.topicId = topicId;
	}
	
	@Override
	public void onClick(View widget) {
		// With no listener set, the click does nothing.
		if(onClickListener != null){
			onClickListener.onTopicClick(widget, topic, topicId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(topic);
		dest.writeString(topicId);
	}

	@Override
	public int getSpanTypeId() {
		// Same fixed span type id as NameSpan and URLSpan.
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
	
	public void setOnTopicClickListener(OnTopicClickListener onTopicClickListener){
		this.onClickListener = onTopicClickListener;
	}
	
	public interface OnTopicClickListener{
		void onTopicClick(View widget, String topic, String topicId);
	}

}
