/*
 * Requests an SMS code for a phone number, choosing FIND_PWD_SMSCODE_URL when resetPassword is
 * true and SECURITYCODE_URL otherwise; only the phone parameter is sent.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class GetSmscodeRequest extends Request<Boolean> {

    String phone = null;

    public GetSmscodeRequest(Context context, String phone, boolean resetPassword) {
        super(context, resetPassword ? Urls.FIND_PWD_SMSCODE_URL
        		: Urls.SECURITYCODE_URL);
        this.phone = phone;
    }

    /**
     * The return type narrows Map to HashMap, which the override allows, and the incoming params
     * are ignored.
     */
    @Override
    public HashMap<String, String> buildParams(Map<String, String> params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        return map;
    }

    @Override
    public Boolean convert(JsonObject response) {
        // 成功返回True
        return true;
    }
}
