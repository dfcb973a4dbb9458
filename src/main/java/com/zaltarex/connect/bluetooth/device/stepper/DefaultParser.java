/*
 * Splits a byte stream into frames and hands each frame to the decoder for its type. Each chunk is
 * appended to src and scanned by two states: H looks for the head byte, and E looks for the three
 * end bytes. The unscanned tail is then moved back to the start of src for the next call.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import android.content.Context;

import java.nio.ByteBuffer;

public class DefaultParser extends Parser {
	private static class State {
		public static final int H = 0;
		public static final int E = 1;
	}
	
	ByteBuffer temp = ByteBuffer.allocate(50);
	ByteBuffer src = ByteBuffer.allocate(100);
	
	int state = State.H;
	int start = 0;
	
	Context context;
	
	public DefaultParser(Context context, Descriptor descriptor, InstructParserFactory instructParserFactory) {
		super(descriptor, instructParserFactory);
		this.context = context;
	}

	@Override
	public void receive(int version, byte[] input) {
		if(version == 1)
			return;
		
		try {
			src.put(input);
			ByteBuffer dub = src.duplicate();
			dub.flip();
			
			// Staying more than two bytes ahead keeps the two absolute peeks in state E inside the
			// limit. For example, 10 buffered bytes are scanned through the eighth, and the last
			// two are carried over.
			while(dub.remaining() > 2) {
				String value;
				if (state == State.H) {
					byte data = dub.get();
					value = String.format("%02X", data);
					if (value.equalsIgnoreCase(descriptor.getHead())
					) {
						state = State.E;
						start = dub.position() - 1;
					}
				}
				else {
					// the frame ends with three bytes given by the descriptor
					int position = dub.position();
					byte data = dub.get();
					byte data2 = dub.get(position + 1);
					byte data3 = dub.get(position + 2);
					value = String.format("%02X", data);

					String value2 = String.format("%02X", data2);
					String value3 = String.format("%02X", data3);
					if (value.equalsIgnoreCase(descriptor.getEnd().substring(0, 2))
							&& value2.equalsIgnoreCase(descriptor.getEnd().substring(2, 4))
							&& value3.equalsIgnoreCase(descriptor.getEnd().substring(4, 6))
					) {
						// The copy runs from the head byte through the first end byte only; the
						// other two end bytes are then scanned in state H. Byte 1, just after the
						// head, is the type code.
						byte[] rsource = new byte[dub.position() - start];
						dub.position(start);
						dub.get(rsource);
						String type = String.format("%02X", rsource[1]);
						dispatchInstruct(type, version, rsource);
						state = State.H;
					}
				}
			}
			
			// Resetting to H means a frame whose end has not yet arrived is not resumed; scanning
			// restarts on the carried-over bytes.
			state = State.H;
			temp.clear();
			temp.put(dub);
			temp.flip();
			
			src.clear();
			src.put(temp);
		}
		catch(Exception e) {
			e.printStackTrace();
			
			// Any failure discards everything buffered, such as more than 100 bytes piling up in
			// src, or an end string shorter than six characters.
			temp.clear();
			src.clear();
		}
	}
	
	protected void dispatchInstruct(String type, int version, byte[] src) {
		InstructParser instructParser = getInstructParser(version, type);
		if(instructParser == null)
			return;
		
		instructParser.receive(src);
	}

}
