/*
 * Pages through the replies to a note from GET_REPLAY_URL and also picks up the reply's "isFriend"
 * flag. convert stores that flag through setExtra and returns the parsed "replys" array, so
 * callers get the list as the result and the flag through setExtra.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.NoteReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetReplyRequest extends Request<List<NoteReply>> {
    private String noteId;
    private int pageIndex;
    private int pageSize;

    public GetReplyRequest(Context context, String noteId, int pageIndex, int pageSize) {
        super(context, Urls.GET_REPLAY_URL);
        this.noteId = noteId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        params = new HashMap<String, String>(3);
        params.put("noteId", this.noteId);
        params.put("pageIndex", String.valueOf(this.pageIndex));
        params.put("pageSize", String.valueOf(this.pageSize));
        return params;
    }

    @Override
    public List<NoteReply> convert(JsonObject response) {
        List<NoteReply> replys = null;
        Gson gson = new Gson();
        boolean isFriend = false;
        
        // A missing isFriend counts as false, so setExtra then receives false.
        JsonElement jel = response.get("isFriend");
        if (jel != null) {
        	isFriend = jel.getAsBoolean();
        }
        
        // The flag is stored before the reply list is parsed, so it is set even if the "replys"
        // parse throws.
        setExtra(isFriend);
        replys = gson.fromJson(response.get("replys"), new TypeToken<ArrayList<NoteReply>>() {
        }.getType());
        return replys;
    }
}
