/*
 * Chains a request that answers a Boolean into a next request. On status 1 the next request is
 * sent only when the answer is true; otherwise the listener gets status 1 with a null result.
 * Re-login on status 0 is inherited.
 */
package com.zaltarex.http;

import android.content.Context;

public class OnRequestChainResultListener<T> extends OnChainResultListener<T, Boolean> {

	public OnRequestChainResultListener(Context context,
			Request<Boolean> self, Request<T> next,
			Request.OnResultListener<T> listener) {
		super(context, self, next, listener);
	}

	public OnRequestChainResultListener(Context context, Request<T> next,
			Request.OnResultListener<T> listener) {
		super(context, next, listener);
	}

	@Override
	public void onResult(int status, ServerError error, Boolean result, Object... objects) {
		if (status == 0 && self != null) {
			// 重新登录并发送请求
			login(this);
		} else if (status == 1 && next != null) {
			// 发送下一请求
			boolean needRequest = result == null ? false : result.booleanValue();
			if (needRequest) {
				next.setOnResultListener(listener);
				RequestManager.add(context, next);
			} else {
				// 回调
			    listener.onResult(status, error, null);		
			}
		} else {
			// 回调
			listener.onResult(status, error, null);
		}
	}
}
