/*
 * Data holder for one frame description whose non-transient fields are filled from outside. get
 * builds a name lookup over segments on first use and caches it in segmentsMap. The two helpers
 * format or convert a segment's bytes.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import com.zaltarex.connect.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One frame type of the descriptor: its type code (two hex digits, as in Descriptor.Type), the
 * protocol versions that use it and the segments its parser reads.
 */
public class Instruct {
	String type;
	
	int[] version;
	
	ArrayList<Segment> segments;
	
	/**
	 * Built lazily by get; transient, so it is never written out or read in with the other fields.
	 */
	transient Map<String, Segment> segmentsMap;

	public String getType() {
		return type;
	}

	public int[] getVersion() {
		return version;
	}
	
	/**
	 * The segment with this name, or null when the instruct has none.
	 */
	public Segment get(String name) {
		// The map is built only once: segments added later are not seen, and when two segments
		// share a name the last one wins.
		if(segmentsMap == null) {
			segmentsMap = new HashMap<String, Segment>();
			for(Segment segment : segments) {
				segmentsMap.put(segment.getName(), segment);
			}
		}
		
		return segmentsMap.get(name);
	}
	
	/**
	 * Two uppercase hex digits a byte, no separator: 'O' 'K' gives "4F4B".
	 */
	public String byte2HexString(byte[] src) {
		StringBuilder sb = new StringBuilder(src.length * 2);
		for(byte b : src) {
			// With %02X a negative byte prints as its unsigned value, so -1 gives "FF".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
	
	/**
	 * Low byte first, as the commands the app sends (E8 03 is 1000).
	 */
	public int bytesToInt(byte[] src) {
		return Tools.bytesToInt(src);
	}
}
