/*
 * Picks the decoder class for a frame from its protocol version and the instruction's type code.
 * Versions 2 and 3 share the five types from SAYHELLO to REWEIGHT. WEIGHT and RESETBYVALUE are
 * handled only for version 3. Any other pairing, including version 1, gets a parser whose receive
 * does nothing.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

public class DefaultInstructParserFactory implements InstructParserFactory {

	@Override
	public InstructParser createInstructParser(int version, Instruct instruct, Parser.ParserListener listener) {
		InstructParser instructParser;
		// Type codes are compared with equals, so the descriptor's types must match the Type
		// constants exactly, including case ("5D", not "5d"). The instruct argument must be
		// non-null; Parser only passes one it found.
		if((version == 2 || version == 3) && instruct.getType().equals(Descriptor.Type.SAYHELLO)) {
			instructParser = new SayHelloInstructParser(instruct, listener);
		}
		else if((version == 2 || version == 3) && instruct.getType().equals(Descriptor.Type.SYNCDATA)) {
			instructParser = new SyncDataInstructParser(instruct, listener);
		}
		else if((version == 2 || version == 3) && instruct.getType().equals(Descriptor.Type.SYNCTIME)) {
			instructParser = new SyncTimeInstructParser(instruct, listener);
		}
		else if((version == 2 || version == 3) && instruct.getType().equals(Descriptor.Type.INSTANT)) {
			instructParser = new InstantInstructParser(instruct, listener);
		}
		else if((version == 2 || version == 3)  && instruct.getType().equals(Descriptor.Type.REWEIGHT)) {
			instructParser = new ReweightInstructParser(instruct, listener);
		}
		else if(version == 3 && instruct.getType().equals(Descriptor.Type.WEIGHT)) {
			instructParser = new WeightInstructParser(instruct, listener);
		}
		else if(version == 3 && instruct.getType().equals(Descriptor.Type.RESETBYVALUE)) {
			instructParser = new ResetByValueInstructParser(instruct, listener);
		}
		else {
			// unknown instructions are ignored
			instructParser = new InstructParser() {
				@Override
				public void receive(byte[] src) {
				}
			};
		}
		
		return instructParser;
	}
}
