/*
 * Holds the frame layout: head and end byte codes as hex strings, and the instructions, each with
 * a type and the versions it applies to. Gson fills the fields by name from the "descriptor" JSON
 * object, so renaming them breaks loading.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Descriptor {
	ArrayList<Instruct> instructs;
	
	Map<String, Instruct> instructsMap;
	
	String head;
	
	String end;

	public Descriptor() {
		super();
	}
	
	public Descriptor(ArrayList<Instruct> instructs, String head, String end) {
		super();
		this.instructs = instructs;
		this.head = head;
		this.end = end;
	}

	public ArrayList<Instruct> getInstructs() {
		return instructs;
	}

	public void setInstructs(ArrayList<Instruct> instructs) {
		this.instructs = instructs;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
	
	/**
	 * The map is built once, on first use, keyed by type followed by version, so type "48" with
	 * version 3 is stored under "483". An instruct with several versions gets one entry per
	 * version. A missing pair returns null.
	 */
	public Instruct get(String type, int version) {
		if(instructsMap == null) {
			instructsMap = new HashMap<String, Instruct>();
			for(Instruct instruct : instructs) {
				for(int ver : instruct.getVersion()) {
					instructsMap.put(instruct.getType() + ver, instruct);
				}
			}
		}
		
		return instructsMap.get(type + version);
	}

	/**
	 * Uppercase two-character hex codes, matched against frame byte 1 as formatted with %02X.
	 */
	public static class Type {
		public static final String SAYHELLO = "53";
		
		public static final String SYNCDATA = "48";
		
		public static final String SYNCTIME = "54";
		
		public static final String INSTANT = "44";
		
		public static final String REWEIGHT = "43";
		
		public static final String WEIGHT = "42";
		
		public static final String RESETBYVALUE = "5D";

	}
}
