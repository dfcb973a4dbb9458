/*
 * Builds the decoder for one instruction, version and listener.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

public interface InstructParserFactory {
	public InstructParser createInstructParser(int version, Instruct instruct, Parser.ParserListener listener);
}
