/*
 * Posts a reply to a course question, optionally addressed to a specific user, and reports true
 * for any converted reply.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 回复问题
 */
public class NewCourseQuestionReplyRequest extends Request<Boolean> {
    private String questionId;
    private String toUserId;
    private String toUserName;
    private String replyContent;

    /**
     * In the argument order, content comes before the target user id and name.
     */
    public NewCourseQuestionReplyRequest(Context context, String questionId, String content, String toUserId, String toUserName) {
        super(context, Urls.NEW_COURSE_QUESTION_REPLY);

        this.questionId = questionId;
        this.replyContent = content;
        this.toUserId = toUserId;
        this.toUserName = toUserName;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        params = new HashMap<String, String>(4);
        params.put("questionId", questionId);
        params.put("replyContent", replyContent);

        // The target name is sent only together with a non-null target id. A reply with no target
        // id sends just questionId and replyContent, and a name without an id is dropped.
        if (toUserId != null) {
            params.put("toUserId", toUserId);
            params.put("toUserName", toUserName);
        }
        return params;
    }

    @Override
    public Boolean convert(JsonObject data) {
        return true;
    }
}
