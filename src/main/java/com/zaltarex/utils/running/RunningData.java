/*
 * Carries a run's total seconds, distance, speed and its list of Running segments, and flattens
 * them into a Parcel. writeToParcel and createFromParcel must keep the same field order, because
 * the Parcel is read back by position.
 */
package com.zaltarex.utils.running;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RunningData implements Parcelable {

	private long totleSeconds;
	
	private double totleDistance;
	
	private double totleSpeed;
	
	/**
	 * Stored by reference from the constructor or setter, so it may be the very list a
	 * RunningRecord is still filling.
	 */
	private List<Running> runnings;
	
	public RunningData(long totleSeconds, double totleDistance,
			double totleSpeed, List<Running> runnings) {
		super();
		this.totleSeconds = totleSeconds;
		this.totleDistance = totleDistance;
		this.totleSpeed = totleSpeed;
		this.runnings = runnings;
	}
	
	public RunningData(){
		
	}
	
	public List<Running> getRunnings() {
		return runnings;
	}

	public void setRunnings(List<Running> runnings) {
		this.runnings = runnings;
	}


	public long getTotleSeconds() {
		return totleSeconds;
	}

	public double getTotleDistance() {
		return totleDistance;
	}

	public double getTotleSpeed() {
		return totleSpeed;
	}

	public void setTotleSeconds(long totleSeconds) {
		this.totleSeconds = totleSeconds;
	}

	public void setTotleDistance(double totleDistance) {
		this.totleDistance = totleDistance;
	}


	public void setTotleSpeed(double totleSpeed) {
		this.totleSpeed = totleSpeed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(totleSeconds);
		dest.writeDouble(totleDistance);
		dest.writeDouble(totleSpeed);
		dest.writeList(runnings);
	}
	
	public static final Parcelable.Creator<RunningData> CREATOR = new Parcelable.Creator<RunningData>() {
		public RunningData[] newArray(int size) {
			return new RunningData[size];
		}

		public RunningData createFromParcel(Parcel in) {
			RunningData runningData = new RunningData();
			// Read in exactly the order writeToParcel wrote them: a long, two doubles, then the
			// list. Changing one side alone shifts every later value.
			runningData.totleSeconds = in.readLong();
			runningData.totleDistance = in.readDouble();
			runningData.totleSpeed = in.readDouble();
			// Each segment is rebuilt through Running.CREATOR, using Running's class loader.
			runningData.runnings = in.readArrayList(Running.class.getClassLoader());
			return runningData;
		}

	};

	
	
}
