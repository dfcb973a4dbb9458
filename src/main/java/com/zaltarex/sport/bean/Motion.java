/*
 * Pairs a Movement's data with a repeat count, so its duration covers the first play plus every
 * repeat.
 */
package com.zaltarex.sport.bean;

public class Motion extends Movement {
	
	public int repeatCount = 0;
	
	public Motion() {
		
	}
	
	/**
	 * Copies the movement's fields except name, time and canplay; a null movement keeps the
	 * defaults and sets only repeatCount.
	 */
	public Motion(Movement movement, int repeat) {
		if (movement != null) {
			this.id = movement.id;
			this.url = movement.url;
			this.path = movement.path;
			this.type = movement.type;
			this.title = movement.title;
			this.cover = movement.cover;
			this.description = movement.description;
			this.duration = movement.duration;
			this.length = movement.length;
			this.gmtCreate = movement.gmtCreate;
			this.gmtModify = movement.gmtModify;
			this.isDeleted = movement.isDeleted;
		}
		
		this.repeatCount = repeat;
	}
	
	@Override
	public long duration() {
		// Plays once, then repeatCount more times: duration 30 with repeatCount 2 gives 90, and
		// zero or negative repeats give 30.
		long dur = 0L;
		dur += duration;
		
		if (repeatCount > 0) {
			for (int i = 0; i < repeatCount; i++) {
				dur += duration;
			}
			return dur;
		}
		return dur;
	}
}
