/*
 * Carries a media-store thumbnail's id, the id of the image it belongs to and its file path
 * through a Parcel.
 */
package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A thumbnail the media store keeps for an image: data is its file path.
 */
public class Thumbnail implements Parcelable {
	public int id;
	public int imageId;
	public String data;

	public Thumbnail(int id, int imageId, String data) {
		this.id = id;
		this.imageId = imageId;
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in constructor order. createFromParcel reads them back in the same
		// order as Java evaluates the arguments left to right, so both places must change
		// together.
		dest.writeInt(id);
		dest.writeInt(imageId);
		dest.writeString(data);
	}

	public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
		@Override
		public Thumbnail createFromParcel(Parcel source) {
			return new Thumbnail(source.readInt(), source.readInt(), source.readString());
		}

		@Override
		public Thumbnail[] newArray(int size) {
			return new Thumbnail[size];
		}
	};
}
