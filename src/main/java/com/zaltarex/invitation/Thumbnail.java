package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片的缩略图；data 是缩略图文件的路径。
 */
public class Thumbnail implements Parcelable {
	public String data;

	public Thumbnail() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(data);
	}

	public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {

		@Override
		public Thumbnail[] newArray(int size) {
			return new Thumbnail[size];
		}

		@Override
		public Thumbnail createFromParcel(Parcel source) {
			Thumbnail thumbnail = new Thumbnail();
			thumbnail.data = source.readString();
			return thumbnail;
		}
	};
}
