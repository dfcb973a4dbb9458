/*
 * Fetches a gym's course schedule from GET_SCHEDULER by gymId and maps the whole reply body onto a
 * Scheduler.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.Scheduler;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

// 获取健身馆课程时间安排

public class GetSchedulerRequest extends Request<Scheduler> {
    private String gymId;
    
    public GetSchedulerRequest(Context context, String gymId) {
        super(context, Urls.GET_SCHEDULER);
        this.gymId = gymId;
    }
    
    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // The caller's map is replaced with one holding only gymId.
        params = new HashMap<String, String>();
        params.put("gymId", this.gymId);
        return params;
            
    }

    @Override
    public Scheduler convert(JsonObject response) {
        Scheduler scheduler = null;
        Gson gson = new Gson();
        
        // No nested key is read; Scheduler's fields are matched against the reply's top-level
        // names.
        scheduler = gson.fromJson(response, Scheduler.class);
        return scheduler;
    }
}
