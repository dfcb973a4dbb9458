/*
 * An immutable track position that can be passed through a Parcel. writeToParcel writes longitude,
 * latitude and time in that order, and the CREATOR reads them back in the same order.
 */
package com.zaltarex.utils.running;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One position of a track: longitude, latitude (GCJ-02) and the time of the fix in ms.
 */
public class Point implements Parcelable {

	private double longitude;
	private double latitude;
	private long time;

	public Point(double longitude, double latitude, long time) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.time = time;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeLong(time);
	}

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		public Point[] newArray(int size) {
			return new Point[size];
		}

		public Point createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads line up with the
			// longitude, latitude and time order of the writes; reordering either side would swap
			// values.
			return new Point(in.readDouble(), in.readDouble(), in.readLong());
		}
	};
}
