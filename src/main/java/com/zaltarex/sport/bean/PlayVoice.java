/*
 * Holds a start and end int, set by the constructor.
 */
package com.zaltarex.sport.bean;

public class PlayVoice {

	public PlayVoice(int start,int end){
		this.start = start;
		this.end = end;
	}
	int start;
	int end;
}
