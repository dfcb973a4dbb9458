/*
 * Resets a password by sending the phone, the new password, its confirmation and an SMS code to
 * Urls.FIND_PWD.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.Request;

import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class FindPasswordRequest extends Request<Boolean> {

	String userId;
	String newPwd;
	String newPwdConfirm;
	String smsCode;

	public FindPasswordRequest(Context context, String phone, String pwd, String smscode) {
		super(context, Urls.FIND_PWD);
		// The phone number becomes userId. The single pwd argument fills both newPwd and
		// newPwdConfirm, so the two values sent always match.
		userId = phone;
		newPwd = pwd;
		newPwdConfirm = pwd;
		smsCode = smscode;
	}

	@Override
	public Map<String, String> buildParams(Map<String, String> params) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		param.put("newPwd", newPwd);
		param.put("newPwdConfirm", newPwdConfirm);
		param.put("smsCode", smsCode);
		return param;
	}

	@Override
	public Boolean convert(JsonObject json) {
		// Returns true for any converted reply; the body is not read.
		return true;
	}

}
