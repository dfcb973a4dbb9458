/*
 * Base for frame parsers. receive takes raw bytes, and getInstructParser creates each decoder
 * through the factory the first time its type and version appear, then reuses it.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.util.HashMap;
import java.util.Map;

public abstract class Parser {
	Descriptor descriptor;
	
	Map<String, InstructParser> instructParserMap;
	
	InstructParserFactory instructParserFactory;
	
	ParserListener parserListener;
	
	public ParserListener getParserListener() {
		return parserListener;
	}

	public void setParserListener(ParserListener parserListener) {
		this.parserListener = parserListener;
	}

	public Parser(Descriptor descriptor, InstructParserFactory instructParserFactory) {
		super();
		this.descriptor = descriptor;
		this.instructParserFactory = instructParserFactory;
	}
	
	/**
	 * Keys join type and version, as "423" for type "42" and version 3. If the descriptor lacks
	 * that pair, null is returned and nothing is cached. The listener is bound when a decoder is
	 * created, so a later setParserListener misses cached ones.
	 */
	public InstructParser getInstructParser(int version, String type) {
		InstructParser instructParser = null;
		if(instructParserMap == null) {
			instructParserMap = new HashMap<String, InstructParser>();
		}
		else {
			instructParser = instructParserMap.get(type + version);
		}
		
		if(instructParser == null) {
			Instruct instruct = descriptor.get(type, version);
			if(instruct != null) {
				instructParser = instructParserFactory.createInstructParser(version, instruct, parserListener);
				instructParserMap.put(type + version, instructParser);
			}
		}
		
		return instructParser;
	}
	
	public abstract void receive(int version, byte[] src);
	
	/**
	 * Every callback does nothing by default; subclasses override only what they need.
	 */
	public static abstract class ParserListener {
		public void success(String type, String mean, String value) {};
		
		public void success(String type, Map<String, String> result) {};
		
		public void error(String msg) {};
	}
}
