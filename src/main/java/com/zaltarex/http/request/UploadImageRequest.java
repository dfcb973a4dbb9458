/*
 * Uploads the files registered through addFile as file params, then maps each param name to the
 * value the server returns under that same key.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.zaltarex.http.action.Urls;

public class UploadImageRequest extends Request<Map<String, String>> {
	private HashMap<String, File> files;

	public UploadImageRequest(Context context) {
		super(context,Urls.UPLOAD_IMG);
	}

	/**
	 * The map is created on first use, and adding the same param name twice keeps only the last
	 * file. If addFile is never called, getFileParams returns null.
	 */
	public void addFile(String paramsName,File f) {
		if (files == null) {
			files = new HashMap<String, File>();
		}
		files.put(paramsName, f);
	}
	
	public HashMap<String,String> buildParams() {
		return null;
	}

	@Override
	public Map<String, File> getFileParams() {
		return files;
	}
	
	@Override
	public HashMap<String, String> convert(JsonObject jsonResult) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (files == null) return result; // a note without images still goes on to addNote
		Set<String> keys = files.keySet();
		for (String key:keys) {
			// Keys absent from the reply are left out, so the result can hold fewer entries than
			// files sent.
			String value = jsonResult.get(key) == null?null:jsonResult.get(key).getAsString();
			if (value != null) {
				result.put(key, value);
			}
		}
		return result;
	}

}
