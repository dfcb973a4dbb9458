/*
 * Plain holder for a run time, distance, speed and a free-form sport data string, with one getter
 * and one setter per field and no checks or conversions on the values.
 */
package com.zaltarex.utils.running;

/**
 * 传递运动数据
 * */
public class RunData {

	public long getRunTime() {
		return runTime;
	}

	public float getDistance() {
		return distance;
	}

	public float getSpeed() {
		return speed;
	}
	
	public String getSportData() {
		return sportData;
	}

	private long runTime;
	
	private float distance;
	
	private float speed;
	
	private String sportData;
	
	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public void setSportData(String sportData){
		this.sportData = sportData;
	}
}
