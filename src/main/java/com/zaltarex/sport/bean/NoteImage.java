package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帖子中的图片，字段与发帖时上传的 noteImages 一致：name 是存储名，gif 是动图的存储名。
 */
public class NoteImage implements Parcelable {
	private String name;
	private int width;
	private int height;
	private String gif;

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
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(gif);
	}

	public static final Parcelable.Creator<NoteImage> CREATOR = new Parcelable.Creator<NoteImage>() {

		@Override
		public NoteImage[] newArray(int size) {
			return new NoteImage[size];
		}

		@Override
		public NoteImage createFromParcel(Parcel source) {
			NoteImage image = new NoteImage();
			image.name = source.readString();
			image.width = source.readInt();
			image.height = source.readInt();
			image.gif = source.readString();
			return image;
		}
	};
}
