/*
 * Decodes a reset reply into two hex-string fields, type and OK, read from the byte ranges the
 * instruction names, and reports the map to the listener. Failed reads are printed and skipped.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ResetByValueInstructParser extends InstructParser {
	private static final String SONG_TAG = ResetByValueInstructParser.class.getName();
	
	/**
	 * Reused for every frame, so an entry that fails to read keeps its previous value.
	 */
	Map<String, String> result = new HashMap<String, String>();

	public ResetByValueInstructParser(Instruct instruct, Parser.ParserListener listener) {
		super(instruct, listener);
	}

	@Override
	public void receive(byte[] src) {
		ByteBuffer dest = ByteBuffer.allocate(src.length);
		dest.put(src);
		dest.flip();
		
		recordType(dest);
		recordOK(dest);
		
		if(listener != null) {
			// Called once per frame, even when both reads failed.
			listener.success(instruct.getType(), result);
		}
	}
	
	private void recordType(ByteBuffer dest) {
		try {
			Segment segment = instruct.get("type");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			result.put("type", instruct.byte2HexString(rsource));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void recordOK(ByteBuffer dest) {
		try {
			Segment segment = instruct.get("OK");
			int start = segment.getFrom();
			int end = segment.getTo();
			
			byte[] rsource = new byte[end - start];
			dest.position(start);
			dest.get(rsource);
			
			result.put("OK", instruct.byte2HexString(rsource));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
