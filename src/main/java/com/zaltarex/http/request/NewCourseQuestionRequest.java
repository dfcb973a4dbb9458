/*
 * Submits a new question about a course, sending the course id and text, and yields true for any
 * reply that reaches convert.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 添加课程问题
 */
public class NewCourseQuestionRequest extends Request<Boolean> {
    private String courseId;
    private String content;

    public NewCourseQuestionRequest(Context context, String courseId, String content) {
        super(context, Urls.NEW_COURSE_QUESTION);

        this.courseId = courseId;
        this.content = content;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // The supplied map is replaced, and both values go in even when null.
        params = new HashMap<String, String>(3);
        params.put("courseId", courseId);
        params.put("content", content);
        return params;
    }

    @Override
    public Boolean convert(JsonObject data) {
        return true;
    }
}
