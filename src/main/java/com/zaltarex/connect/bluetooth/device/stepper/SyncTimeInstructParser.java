/*
 * Decodes a time-sync reply frame. It reads the type and OK segments from a buffered copy of the
 * frame, stores each as hex text in the shared result map, then reports the map to the listener
 * with the instruct's type. Each read catches its own failure, so a missing segment drops only
 * that key and success is still reported.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SyncTimeInstructParser extends InstructParser{


	private static final String SONG_TAG = SyncTimeInstructParser.class.getName();
	/**
	 * Reused by every receive call and never cleared.
	 */
	Map<String,String> result = new HashMap<String,String>();
	
	public SyncTimeInstructParser(Instruct instruct, Parser.ParserListener listener) {
		super(instruct, listener);
	}

	@Override
	public void receive(byte[] src) {
		ByteBuffer buffer = ByteBuffer.allocate(src.length);
		buffer.put(src);
		buffer.flip();
		
		recordType(buffer);
		recordOK(buffer);
		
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
	
	private void recordOK(ByteBuffer buffer){
		 try {
			Segment s = instruct.get("OK");
			int from  = s.getFrom();
			int to    = s.getTo();
			byte[] rsource = new byte[to-from];
			buffer.position(from); 
			buffer.get(rsource);			
			result.put("OK", instruct.byte2HexString(rsource));
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}

}
