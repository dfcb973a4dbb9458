/*
 * Builds the default parser from a JSON descriptor. It reads the first line of ble.txt in the
 * app's files directory. If that file is absent or empty, or has no "descriptor" object, the asset
 * copy of ble.txt is used instead.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

public class ParserFactory {
	public static Parser createDefaultParser(Context context) {
		BufferedReader br = null;
		try {
			String descriptorString = null;
			File file = new File(context.getFilesDir(), "ble.txt");
			if(file.exists()) {
				br = new BufferedReader(new FileReader(file));
			}
			if(br != null) {
				descriptorString = br.readLine();
			}
			
			if(descriptorString != null) {
				Gson gson = new Gson();
				// Only the first line is parsed, so the JSON must sit on one line. A malformed
				// file throws, and the method returns null without trying the assets.
				JsonObject jsonObject = gson.fromJson(descriptorString, JsonObject.class);
				JsonElement jsonElement = jsonObject.get("descriptor");
				// Gson returns null for a missing "descriptor" key, which triggers the fallback
				// below.
				Descriptor descriptor = gson.fromJson(jsonElement, Descriptor.class);
				if(descriptor == null) {
					descriptor = createDescriptorFromLocal(context);
				}
				return new DefaultParser(context, descriptor, new DefaultInstructParserFactory());
			}
			else {
				return new DefaultParser(context, createDescriptorFromLocal(context), new DefaultInstructParserFactory());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(br != null)
					br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null if the asset is missing, empty or unparseable; the caller still builds a parser
	 * with that result.
	 */
	private static Descriptor createDescriptorFromLocal(Context context) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("ble.txt")));
			String descriptorString = br.readLine();
			if(descriptorString != null) {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(descriptorString, JsonObject.class);
				JsonElement jsonElement = jsonObject.get("descriptor");
				Descriptor descriptor = gson.fromJson(jsonElement, Descriptor.class);
				
				return descriptor;
			}
			
			return null;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			return null;
		}
	}
}
