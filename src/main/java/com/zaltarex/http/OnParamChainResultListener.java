/*
 * Chains a request that yields a string map into a next request, giving the map to next as extra
 * parameters. Re-login on status 0 works as in OnChainResultListener.
 */
package com.zaltarex.http;

import android.content.Context;

import java.util.Map;

public class OnParamChainResultListener<T> extends OnChainResultListener<T, Map<String, String>> {

	public OnParamChainResultListener(Context context,
			Request<Map<String, String>> self, Request<T> next,
			Request.OnResultListener<T> listener) {
		super(context, self, next, listener);
	}

	public OnParamChainResultListener(Context context, Request<T> next,
			Request.OnResultListener<T> listener) {
		super(context, next, listener);
	}

	@Override
	public void onResult(int status, ServerError error,
			Map<String, String> result, Object... objects) {
		if (status == 0 && self != null) {
			// 重新登录并发送请求
			login(this);
		} else if (status == 1 && next != null) {
			// 发送下一请求
			if (result != null) {
				// A null map leaves next's earlier extra parameters in place. Request.getParams
				// hands these to buildParams when next is sent.
				next.setExtraParams(result);
			}
			next.setOnResultListener(listener);
			RequestManager.add(context, next);
		} else {
			// 回调
			listener.onResult(status, error, null);
		}
	}
}
