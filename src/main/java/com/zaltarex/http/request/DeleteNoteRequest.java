/*
 * Deletes a note by sending its id to Urls.DELETE_NOTE_URL. convert ignores the reply body and
 * returns true.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class DeleteNoteRequest extends Request<Boolean>{

	String id;
	
	public DeleteNoteRequest(Context context, String id) {
		super(context, Urls.DELETE_NOTE_URL);
		this.id = id;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		// Returns a new single-entry map keyed id; the params argument is not merged in.
		HashMap<String, String> param = new HashMap<String, String>(1);
		param.put("id", id);

		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		return true;
	}	

}
