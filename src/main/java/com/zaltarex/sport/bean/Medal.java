/*
 * Parcelable with no fields: writeToParcel writes nothing, and createFromParcel reads nothing and
 * returns a fresh Medal.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 勋章。UserInfo.medal and Note.userMedal only carry these through Gson and parcels; no code
 * reads a member of one, so none is declared.
 */
public class Medal implements Parcelable {

	public Medal() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<Medal> CREATOR = new Parcelable.Creator<Medal>() {

		@Override
		public Medal[] newArray(int size) {
			return new Medal[size];
		}

		@Override
		public Medal createFromParcel(Parcel source) {
			// A field added to Medal must be written in writeToParcel and read here, in the same
			// order.
			return new Medal();
		}
	};
}
