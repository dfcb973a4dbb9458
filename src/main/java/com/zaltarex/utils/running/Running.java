/*
 * Holds one continuous segment of a track as an ordered list of points, and lets it be passed
 * between Android components as a Parcelable.
 */
package com.zaltarex.utils.running;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Running implements Parcelable {                        
	
	
	private ArrayList<Point>	points	= new ArrayList<Point>();
	
	public void addPoint(Point point){
		points.add(point);
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it changes the segment.
	 */
	public List<Point> getPoints(){
		return points;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(points);
	}
	
	public static final Parcelable.Creator<Running> CREATOR = new Parcelable.Creator<Running>() {
		public Running[] newArray(int size) {
			return new Running[size];
		}

		public Running createFromParcel(Parcel in) {
			Running running = new Running();
			// Reads the points back into a fresh list with Point's class loader, in the order
			// writeToParcel wrote them.
			running.points = new ArrayList<Point>();
			in.readList(running.points, Point.class.getClassLoader());
			return running;
		}

	};

}
