/*
 * Parcelable holder for one image name. writeToParcel and createFromParcel pass just that one
 * string.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帖子中的图片：name 是存储名（发帖时上传的 noteImages 里的 name）。
 */
public class NoteImage implements Parcelable {
	private String name;

	public NoteImage() {
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	public static final Parcelable.Creator<NoteImage> CREATOR = new Parcelable.Creator<NoteImage>() {

		@Override
		public NoteImage[] newArray(int size) {
			return new NoteImage[size];
		}

		@Override
		public NoteImage createFromParcel(Parcel source) {
			NoteImage image = new NoteImage();
			// Reads the single string written by writeToParcel. readString returns null when null
			// was written, so an unnamed image stays unnamed.
			image.name = source.readString();
			return image;
		}
	};
}
