/*
 * Sends a single noteId parameter to GET_NOTE_LIKE_STATE; convert returns true without looking at
 * the reply body.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetNoteLikeStateRequest extends Request<Boolean>{
    
    String noteId;
    
    public GetNoteLikeStateRequest(Context context, String noteId) {
        super(context, Urls.GET_NOTE_LIKE_STATE);
        this.noteId = noteId;
    }
    
    @Override
    public Map<String, String> buildParams(Map<String, String> oldParams) {
        // A map sized for one entry replaces the caller's, so no other parameters are sent.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("noteId", noteId);
        return params;
    }

    @Override
    public Boolean convert(JsonObject response) {
        return true;
    }
}
