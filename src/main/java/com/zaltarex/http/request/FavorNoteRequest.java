/*
 * Likes or unlikes a note, choosing the endpoint from the favor flag, and returns the note's
 * updated like count.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class FavorNoteRequest extends Request<Integer> {

	private String noteId;

	public FavorNoteRequest(Context context, String noteId, boolean favor) {
		// favor true selects Urls.FAVOUR_URL and false selects Urls.UNFAVOUR_URL. Both send the
		// same noteId parameter.
		super(context, favor ? Urls.FAVOUR_URL
				: Urls.UNFAVOUR_URL);
		this.noteId = noteId;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		HashMap<String, String> param = new HashMap<String, String>(1);
		param.put("noteId", noteId);
		return param;
	}

	@Override
	public Integer convert(JsonObject json) {
		JsonElement je = json.get("totalLike");
		// Returns the totalLike number, or null when the key is absent, so callers that unbox it
		// to int must check for null first.
		return je == null ? null : je.getAsInt();
	}

}
