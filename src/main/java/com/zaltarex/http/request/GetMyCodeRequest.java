/*
 * Calls userAction!getBarcode.zk under URL_ROOT with the parameters Request builds by default;
 * convert ignores the reply body and yields null.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.http.action.Urls;

// 获取我的二维码

public class GetMyCodeRequest extends Request<Object> {
	public GetMyCodeRequest(Context context) {
		super(context, Urls.URL_ROOT + "userAction!getBarcode.zk");
	}

	@Override
	public Object convert(JsonObject response) {
		Object src = null;
		return src;
	}

}
