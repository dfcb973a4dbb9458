/*
 * Base for the per-instruction decoders: each keeps an instruction layout and a listener, and
 * receive takes one complete frame.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import android.util.Log;

import java.util.Map;

public abstract class InstructParser {
	public static final boolean DEBUG = false;
	
	Instruct instruct;
	
	Parser.ParserListener listener;
	
	/**
	 * Leaves both fields null; the factory's do-nothing parser uses this.
	 */
	public InstructParser() {
		super();
	}

	public InstructParser(Instruct instruct, Parser.ParserListener listener) {
		super();
		this.instruct = instruct;
		this.listener = listener;
	}
	
	public abstract void receive(byte[] src);
	
	/**
	 * Logs each entry as key:value under the tag; a null or empty map logs nothing.
	 */
	protected void debug(String tag, Map<String, String> result) {
		if (result == null || result.size() <= 0) {
			return;
		}

		for (String key : result.keySet()) {
			Log.i(tag, key + ":" + result.get(key));
		}
	}
}
