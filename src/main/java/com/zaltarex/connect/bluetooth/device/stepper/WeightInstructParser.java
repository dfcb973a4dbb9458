/*
 * Decodes a weight frame into string fields and passes them to the listener. receive buffers the
 * frame, then reads four segments by name at absolute offsets: type and mac as hex text, id as six
 * two-digit numbers joined together, and weight as the raw integer divided by ten. Every reader
 * catches its own exceptions, so one bad segment leaves out only its key, and success is still
 * sent with the instruct's type.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WeightInstructParser extends InstructParser{


	private static final String SONG_TAG = WeightInstructParser.class.getName();
	/**
	 * Instance field reused by every receive; a key from an earlier frame stays if a later read of
	 * it fails.
	 */
	Map<String,String> result = new HashMap<String,String>();
	
	public WeightInstructParser(Instruct instruct, Parser.ParserListener listener) {
		super(instruct, listener);
	}

	@Override
	public void receive(byte[] src) {
		ByteBuffer buffer = ByteBuffer.allocate(src.length);
		buffer.put(src);
		buffer.flip();
		
		recordType(buffer);
		recordId(buffer);
		recordWeight(buffer);
		recordMac(buffer);
		
		if(listener!=null) listener.success(instruct.getType(), result);
	}

	private void recordType(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("type");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);			
			result.put("type", instruct.byte2HexString(rsource));
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	private void recordId(ByteBuffer buffer){
		try {
			Segment s = instruct.get("id");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);	
			// Needs six bytes or more; each part is padded to two digits, so 5 becomes "05", while
			// a value of 100 or more widens the id.
			if(rsource.length>=6){
				
				int year = instruct.bytesToInt(new byte[]{rsource[0]});
				int month = instruct.bytesToInt(new byte[]{rsource[1]});
				int day = instruct.bytesToInt(new byte[]{rsource[2]});
				int hour = instruct.bytesToInt(new byte[]{rsource[3]});
				int minute = instruct.bytesToInt(new byte[]{rsource[4]});
				int second = instruct.bytesToInt(new byte[]{rsource[5]});
				
				String id = new StringBuilder()
								.append(String.format("%02d", year))
								.append(String.format("%02d", month))
								.append(String.format("%02d", day))
								.append(String.format("%02d", hour))
								.append(String.format("%02d", minute))
								.append(String.format("%02d", second))
								.toString();
				result.put("id", id);
			}
			 			
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	 }
	
	private void recordWeight(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("weight");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);	
			
			// Example: a raw 725 gives 72.5f, which is stored as "72.5".
			float weight = instruct.bytesToInt(rsource)*1.0f/10;
			
			result.put("weight", String.valueOf(weight));
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	 }
	

	private void recordMac(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("mac");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);			
			// The MAC is stored as the instruct's hex text of the segment's bytes, in the order
			// they arrive.
			result.put("mac", instruct.byte2HexString(rsource));
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	

}
