/*
 * Decodes one stepper data frame into a map of strings and hands it to the listener. receive
 * copies the bytes into a buffer, then five helpers each look up a named segment on the instruct,
 * seek to its start and read its span: type as hex, id as six two-digit numbers, weight scaled
 * down by ten, and time and step as integers. Each helper catches its own exceptions, so a bad
 * segment drops only that key and the rest still run. The map is an instance field shared by every
 * call, and success is reported even when some fields failed.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SyncDataInstructParser extends InstructParser{


	private static final String SONG_TAG = SyncDataInstructParser.class.getName();
	/**
	 * Filled in place by each receive call and never cleared, so a key that a later frame does not
	 * rewrite keeps its earlier value.
	 */
	Map<String,String> result = new HashMap<String,String>();
	
	public SyncDataInstructParser(Instruct instruct, Parser.ParserListener listener) {
		super(instruct, listener);
	}

	@Override
	public void receive(byte[] src) {
		// After flip the position is 0 and the limit is src.length; each helper seeks to an
		// absolute offset, so the order of the calls below does not change what each one reads.
		ByteBuffer buffer = ByteBuffer.allocate(src.length);
		buffer.put(src);
		buffer.flip();
		
		recordType(buffer);
		recordId(buffer);
		recordWeight(buffer);
		recordTime(buffer);
		recordStep(buffer);		
		if(listener!=null) listener.success(instruct.getType(), result);
	}

	private void recordType(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("type");
			int from  = s.getFrom();
			int to    = s.getTo();
			// The segment covers bytes from inclusive to exclusive; if to is below from, or the
			// span runs past the buffer's end, the exception is caught and only this key is left
			// out.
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
			// Fewer than six bytes leaves id unset, and bytes after the sixth are ignored.
			if(rsource.length>=6){
				
				int year = instruct.bytesToInt(new byte[]{rsource[0]});
				int month = instruct.bytesToInt(new byte[]{rsource[1]});
				int day = instruct.bytesToInt(new byte[]{rsource[2]});
				int hour = instruct.bytesToInt(new byte[]{rsource[3]});
				int minute = instruct.bytesToInt(new byte[]{rsource[4]});
				int second = instruct.bytesToInt(new byte[]{rsource[5]});
				
				// Each part is padded to two digits, so 7 becomes "07"; a part of 100 or more
				// takes three characters and lengthens the id.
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
			
			// The raw integer is divided by ten as a float, so 653 becomes 65.3f and is stored as
			// "65.3".
			float weight = instruct.bytesToInt(rsource)*1.0f/10;
			
			result.put("weight", String.valueOf(weight));
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	 }
	

	private void recordTime(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("time");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);	
				
			int time = instruct.bytesToInt(rsource);
			
			result.put("time", String.valueOf(time));
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	 }
	
	private void recordStep(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("step");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);	
			int step = instruct.bytesToInt(rsource);
			
			result.put("step", String.valueOf(step));
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
	 }
	

}
