/*
 * A pause entry in a playlist, carrying a wait time and an image path instead of media sources.
 * Every addVideo override is empty, so the inherited List form, which calls addVideo(Movement),
 * adds nothing too; getDataSource returns null and isDelay returns true.
 */
package com.zaltarex.sport.bean;

public class PlayableDealay extends Playable {

	String image;

	/** 延迟*/
	public PlayableDealay(int duration,String image) {
		this.time = duration;
		this.image = image;
	}
	
	public PlayableDealay() {
	}

	public void addVideo(VideoCourse course) {
	}

	public void addVideo(Motion... motions) {
	}

	public void addVideo(Motion motion) {
	}
	
	public void addVideo(Movement... motions) {
	}

	public void addVideo(Movement motion) {
	}
	
	public String[] getDataSource() {
		return null;
	}

	public void setDuration(int duration){
		this.time = duration;
	}
	
	public int getTime() {
		return time;
	}

	public String getPath() {
		return image;
	}
	
	public boolean isDelay() {
		return true;
	}

	@Override
	public String toString() {
		return "i am PlayableDealay + duration=" + getTime();
		
	}
}
