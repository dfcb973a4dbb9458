/*
 * Decodes an instant-data frame into named string fields and reports them to the listener. receive
 * copies the frame into a buffer and reads, in turn, the segments named type, id, weight, time and
 * step. Each segment gives a byte range [from, to) within the frame. A read that fails is printed
 * and skipped, so that key may be missing.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class InstantInstructParser extends InstructParser {
	private static final String SONG_TAG = InstantInstructParser.class.getName();
	
	/**
	 * One map is reused for every frame and handed to the listener each time, so a key that fails
	 * in a later frame keeps its earlier value.
	 */
	Map<String, String> result = new HashMap<String, String>();

	public InstantInstructParser(Instruct instruct, Parser.ParserListener listener) {
		super(instruct, listener);
	}

	@Override
	public void receive(byte[] src) {
		ByteBuffer dest = ByteBuffer.allocate(src.length);
		dest.put(src);
		dest.flip();
		
		recordType(dest);
		recordId(dest);
		recordWeight(dest);
		recordTime(dest);
		recordStep(dest);
		
		if(listener != null) {
			// Called even when every field failed to read.
			listener.success(instruct.getType(), result);
		}
	}
	
	private void recordType(ByteBuffer dest) {
		try {
			Segment segment = instruct.get("type");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			// A missing segment throws at getFrom, and a range past the frame end throws at get;
			// both land in the catch.
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			
			result.put("type", instruct.byte2HexString(rsource));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void recordId(ByteBuffer dest) {
		try {
			Segment segment = instruct.get("id");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;

			// Needs at least six bytes. Each byte is converted on its own and padded to two
			// digits, so values 1 to 6 give "010203040506". A value of 100 or more adds a third
			// digit.
			if(rsource.length >= 6){
				year = instruct.bytesToInt(new byte[]{rsource[0]});
				month = instruct.bytesToInt(new byte[]{rsource[1]});
				day = instruct.bytesToInt(new byte[]{rsource[2]});
				hour = instruct.bytesToInt(new byte[]{rsource[3]});
				minute = instruct.bytesToInt(new byte[]{rsource[4]});
				second = instruct.bytesToInt(new byte[]{rsource[5]});
				String id = String.format("%02d", year) + String.format("%02d", month) + String.format("%02d", day) + String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", second);
				result.put("id", id);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void recordWeight(ByteBuffer dest) {
			
		try {
			Segment segment = instruct.get("weight");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			// The converted integer is in tenths, so 655 becomes "65.5".
			result.put("weight", String.valueOf(instruct.bytesToInt(rsource) * 1.0f/10));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void recordTime(ByteBuffer dest) {
		try {
			Segment segment = instruct.get("time");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			// Time and step are stored as plain integers without scaling.
			result.put("time", String.valueOf(instruct.bytesToInt(rsource)));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void recordStep(ByteBuffer dest) {
		try {
			Segment segment = instruct.get("step");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			result.put("step", String.valueOf(instruct.bytesToInt(rsource)));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
