/*
 * Fetches the user's card details for a gym from GET_MY_CARDS, sending the id as gymId, and maps
 * the entire reply body onto MyCardInfo.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.bean.MyCardInfo;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

// 获取我卡详情

public class GetMyCardRequest extends Request<MyCardInfo> {

	private String id;

    /**
     * @param context
     * @param id 健身馆ID
     */
	public GetMyCardRequest(Context context, String id) {
		super(context, Urls.GET_MY_CARDS);
		this.id = id;
	}
	
    @Override
    public Map<String, String> buildParams(Map<String, String> params) {
        // Only gymId is sent; whatever map the caller passed in is replaced.
        params = new HashMap<String, String>();
        params.put("gymId", this.id);
        return params;
    }

	@Override
	public MyCardInfo convert(JsonObject response) {
		MyCardInfo myCardInfo = null;
		Gson gson = new Gson();
		
		// The whole reply, not a nested key, is parsed, so MyCardInfo's fields must match the
		// top-level names.
		myCardInfo = gson.fromJson(response, MyCardInfo.class);
		return myCardInfo;
	}

}
