/*
 * Asks for the unread note count using the base request's default parameters and reads it from the
 * reply's "total" field.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.http.action.Urls;

/**
 * 获取未读消息的数量，取返回中的 "total"
 */
public class GetUnreadNoteNumberRequest extends Request<Integer> {
    public GetUnreadNoteNumberRequest(Context context) {
        super(context, Urls.UNREAD_NOTE_URL);
    }

    @Override
    public Integer convert(JsonObject data) {
        JsonElement je = data.get("total");
        // A missing "total" field counts as zero instead of failing.
        return je == null ? 0 : data.get("total").getAsInt();
    }
}
