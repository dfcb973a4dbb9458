/*
 * Pages through gyms, either all of them or only those the user follows, depending on the mode
 * given to the constructor. buildParams adds the current location when LocationManager has one,
 * plus paging and an optional order type. convert reads the "gyms" array into Gym objects.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.Gym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/***
 * 关注的馆：GetGymListRequest.MODE_FOCUSED
 * 全部的馆：GetGymListRequest.MODE_ALL
 * */
public class GetGymListRequest extends Request<List<Gym>> {
    private String orderType;
    private int pageIndex;
    private int pageSize;
    
    public static final int MODE_ALL = 0;
    public static final int MODE_FOCUSED = 1;
    
    /**
     * mode picks the endpoint once: MODE_FOCUSED (1) uses GET_GYM_MINE, and any other value,
     * including MODE_ALL, uses GET_GYM_LIST.
     */
    public GetGymListRequest(Context context, String orderType, int pageIndex, int pageSize,int mode) {
        super(context, mode == MODE_FOCUSED ? 
        		Urls.GET_GYM_MINE:
        		Urls.GET_GYM_LIST);
        this.orderType = orderType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        params = new HashMap<String, String>();

        // When no location is known, the gps keys are left out rather than sent as zeros.
        LocationManager.LocationEvent event = LocationManager.getLocation();
        if (null != event) {
            params.put("gpsX", String.valueOf(event.getLatitude()));
            params.put("gpsY", String.valueOf(event.getLongitude()));
        }

        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        if (null != orderType) {
            params.put("orderType", this.orderType);
        }
        
        return params;
    }

    @Override
    public List<Gym> convert(JsonObject response) {
        List<Gym> gyms = null;
        Gson gson = new Gson();

        // A reply without "gyms" yields null rather than an empty list, since Gson returns null
        // for a null element.
        gyms = gson.fromJson(response.get("gyms"), new TypeToken<ArrayList<Gym>>() {
        }.getType());
        return gyms;
    }
}
