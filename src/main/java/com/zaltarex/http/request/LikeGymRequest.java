/*
 * Likes or unlikes a gym. The boolean chosen at construction picks the endpoint, and both
 * directions send the same gymId parameter.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 喜欢或取消喜欢健身房
 */
public class LikeGymRequest extends Request<Boolean> {
    private String gymId;

    public LikeGymRequest(Context context, String gymId, boolean isLike) {
        // The direction is fixed here by the URL choice, so one instance cannot toggle. Create a
        // new request for the opposite action.
        super(context,
                isLike ? Urls.LIKE_GYM
                        : Urls.DIS_LIKE_GYM);

        this.gymId = gymId;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        params = new HashMap<String, String>();
        // With a null gymId, an empty map is sent.
        if (null != gymId) {
            params.put("gymId", gymId);
        }
        return params;
    }

    @Override
    public Boolean convert(JsonObject data) {
        // Success is assumed for any converted reply.
        return true;
    }
}
