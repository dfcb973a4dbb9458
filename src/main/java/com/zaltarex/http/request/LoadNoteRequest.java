/*
 * Loads chat notes with the base request's default parameters and parses the "notes" array of the
 * reply into Note objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Note;

import java.util.ArrayList;
import java.util.List;
import com.zaltarex.http.action.Urls;

/**
 * 加载聊天
 */
public class LoadNoteRequest extends Request<List<Note>> {
    public LoadNoteRequest(Context context) {
        super(context, Urls.GET_NOTE_URL);
    }

    @Override
    public List<Note> convert(JsonObject data) {
        Gson gson = new Gson();
        // Returns null when "notes" is missing.
        ArrayList<Note> notes = gson.fromJson(data.get("notes"), new TypeToken<ArrayList<Note>>() {
        }.getType());
        return notes;
    }
}
