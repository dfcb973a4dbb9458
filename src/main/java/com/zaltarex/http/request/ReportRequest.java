/*
 * Files a complaint against either a note or a user, with a reason. The boolean chosen at
 * construction picks both the endpoint and whether id is sent as noteId or userId. The reply is
 * ignored and true is returned.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class ReportRequest extends Request<Boolean> {
	String id;
	boolean noteId;
	String reason;
	
	public ReportRequest(Context context,String id,boolean noteId,String reason) {
		// true sends to COMPLAINT_URL, false to COMPLAINT_USER_URL.
		super(context,noteId?
				Urls.COMPLAINT_URL:
					Urls.COMPLAINT_USER_URL);
		this.id = id;
		this.noteId = noteId;
		this.reason = reason;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> extra) {
		Map<String, String> map = new HashMap<String, String>(2);
		if (noteId) {
			map.put("noteId", id);
		} else {
			map.put("userId", id);
		}
		map.put("reason", reason);
		return map;
	}
	

	@Override
	public Boolean convert(JsonObject jsonResult) {
		return true;
	}

}
