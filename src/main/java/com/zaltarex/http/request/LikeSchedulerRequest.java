/*
 * Sends a like action for one course schedule and returns the raw reply as a JSON string.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 喜欢和不喜欢课程
 */
public class LikeSchedulerRequest extends Request<String> {
    private String courseId;

    public LikeSchedulerRequest(Context context, String courseId) {
        super(context, Urls.LIKE_SCHEDULER);

        this.courseId = courseId;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        params = new HashMap<String, String>();
        // The value passed as courseId goes out under the key "schedulerId".
        params.put("schedulerId", courseId);
        return params;
    }

    @Override
    public String convert(JsonObject data) {
        // No fields are extracted here, so callers must parse this text themselves.
        return data.toString();
    }
}
