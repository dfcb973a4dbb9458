/*
 * Loads one page of unread notes and turns the "notes" array of the reply into Note objects.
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

/**
 * 获取未读信息
 */
public class GetUnreadNoteRequest extends Request<List<Note>> {
    private int pageIndex;
    private int pageSize;

    /**
     * The index argument becomes pageIndex. Both values are sent as given, with no range check.
     */
    public GetUnreadNoteRequest(Context context, int index, int pageSize) {
        super(context, Urls.GET_UNREAD_NOTE_URL);

        this.pageIndex = index;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // Replaces the caller's map, so no base parameters are merged in.
        params = new HashMap<>(2);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    @Override
    public List<Note> convert(JsonObject data) {
        Gson gson = new Gson();
        // Returns null when the reply has no "notes" field, and otherwise a list that may be
        // empty.
        ArrayList<Note> notes = gson.fromJson(data.get("notes"), new TypeToken<ArrayList<Note>>() {
        }.getType());
        return notes;
    }
}
