package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;

public class DeleteNoteRequest extends Request<Boolean>{

	String id;
	
	public DeleteNoteRequest(Context context, String id) {
		super(context, "http://www.sportapp.example/fatburn/noteAction!delNote.zk");
		this.id = id;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		HashMap<String, String> param = new HashMap<String, String>(1);
		param.put("id", id);

		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		return true;
	}	

}
