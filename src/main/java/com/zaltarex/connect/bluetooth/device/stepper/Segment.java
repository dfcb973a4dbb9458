/*
 * Plain data holder whose fields are set from outside; the getters only read them.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

/**
 * One named field of an instruct frame: bytes [from, to) counted from the head byte.
 */
public class Segment {
	String name;
	
	int from;
	
	int to;

	public String getName() {
		return name;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}
}
