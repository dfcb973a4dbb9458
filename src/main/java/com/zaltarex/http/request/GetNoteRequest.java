/*
 * Pages through notes in one of three modes fixed by the constructor used: one user's notes, notes
 * on a topic, or all notes. The user-id constructor targets GET_NOTE_BYID and the other two target
 * GET_NOTE_URL. buildParams then picks parameters by which of userId and topic is set, and convert
 * parses the "notes" array into Note objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetNoteRequest extends Request<List<Note>> {

    private String userId;
    private String topic;
    private int pageIndex;
    private int pageSize;

    public GetNoteRequest(Context context, String userId, int pageIndex, int pageSize) {
        super(context, Urls.GET_NOTE_BYID);

        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;

    }

    /**
     * Passing a null topic here sends the same parameters as the two-argument paging constructor.
     */
    public GetNoteRequest(Context context, int pageIndex, int pageSize, String topic) {
        super(context, Urls.GET_NOTE_URL);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.topic = topic;
    }

    public GetNoteRequest(Context context, int pageIndex, int pageSize) {
        super(context, Urls.GET_NOTE_URL);

        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // userId takes priority over topic, though no constructor sets both; userId "u1" with page
        // 1 and size 10 sends userId=u1, pageIndex=1 and pageSize=10.
        if (null != userId) {
            params = new HashMap<String, String>(2);
            params.put("userId", this.userId);
            params.put("pageIndex", String.valueOf(this.pageIndex));
            params.put("pageSize", String.valueOf(this.pageSize));
        } else if (null != topic) {
            params = new HashMap<String, String>(2);
            params.put("topic", this.topic);
            params.put("pageIndex", String.valueOf(this.pageIndex));
            params.put("pageSize", String.valueOf(this.pageSize));
        } else {
            params = new HashMap<String, String>(3);
            params.put("pageIndex", String.valueOf(this.pageIndex));
            params.put("pageSize", String.valueOf(this.pageSize));
        }
        return params;
    }

    @Override
    public List<Note> convert(JsonObject response) {
        List<Note> notes = null;
        Gson gson = new Gson();

        // A reply without "notes" yields null, not an empty list.
        notes = gson.fromJson(response.get("notes"), new TypeToken<ArrayList<Note>>() {
        }.getType());
        
        return notes;
    }
}
