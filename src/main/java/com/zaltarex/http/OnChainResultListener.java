/*
 * Sends a first request (self) and, when it succeeds, sends a second request (next) whose outcome
 * goes straight to the caller's listener. When self reports status 0, which Request uses for a
 * login-required reply, it fetches a time value from the login-time URL, then sends a LoginRequest
 * for the stored user. If that login succeeds, it re-queues self with this same object as its
 * listener, so the chain resumes. Every other outcome reaches the listener with a null result.
 */
package com.zaltarex.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zaltarex.http.request.LoginRequest;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;
import com.zaltarex.http.action.Urls;

public class OnChainResultListener<T, K> implements Request.OnResultListener<K> {
	protected Context context;
	
	/**
	 * The request this listener watches; it stays null under the three-argument constructor, which
	 * turns off the re-login branch.
	 */
	protected Request<K> self;
	protected Request<T> next;
	protected Request.OnResultListener<T> listener;
	
	public OnChainResultListener(Context context, Request<K> self,
			Request<T> next, Request.OnResultListener<T> listener) {
		this.context = context;
		this.self = self;
		this.next = next;
		this.listener = listener;
	}
	
	public OnChainResultListener(Context context, Request<T> next,
			Request.OnResultListener<T> listener) {
		this.context = context;
		this.next = next;
		this.listener = listener;
	}
	
	@Override
	public void onResult(int status, ServerError error, K result, Object... objects) {
		// Retrying needs self, so a status 0 with no self falls through to the final branch and is
		// passed on as status 0.
		if (status == 0 && self != null) {
			// 重新登录并发送请求
			login(this);
		} else if (status == 1 && next != null) {
			// 发送下一请求
			next.setOnResultListener(listener);
			// next is given the caller's listener before it is queued, so its result bypasses this
			// object.
			RequestManager.add(context, next);
		} else {
			// 回调
			listener.onResult(status, error, null);
		}
	}
	
	/**
	 * On login success self is re-queued with this object as its listener, so any further status 0
	 * starts another login round.
	 */
	public void login(final Request.OnResultListener<K> proxyListener) {
		// 重新登录并发送请求
		User user = ZKApplication.getUser_2();
		login(user, new Request.OnResultListener<User>() {

			@Override
			public void onResult(int status, ServerError error, User result, Object... objects) {
				if (status == 1) {
					self.setOnResultListener(OnChainResultListener.this);
					RequestManager.add(context, self);
				} else {
					proxyListener.onResult(status, error, null);
				}
			}
		}, proxyListener);
	}
	
	/**
	 * Login runs in two steps: a time lookup, then a LoginRequest built from the returned INFO
	 * string. A STATUS of false gives the proxy listener -1, and a null time response gives it -2.
	 */
	public void login(final User user, final Request.OnResultListener<User> loginListener,
			final Request.OnResultListener<K> proxyListenr) {
		time(new RequestBuilder.Listener() {
			
			@Override
			public void onResponse(JsonObject response) {
				if (response != null) {
					boolean status = response.get("STATUS").getAsBoolean();
					if (status) {
						// 发送登录请求
						String time = response.get("INFO").getAsString();
						LoginRequest request = new LoginRequest(context, time, user);
						request.setOnResultListener(loginListener);
						RequestManager.add(context, request);
					} else {
						proxyListenr.onResult(-1, 
								new ServerError(context, -1), null);
					}
				} else {
					proxyListenr.onResult(-2, 
							new ServerError(context, -2), null);
				}
			}
		});
	}
	
	/**
	 * Builds a plain request with RequestBuilder's default POST method and no body parameters.
	 */
	private void time(RequestBuilder.Listener listener) {
		RequestBuilder builder = new RequestBuilder();
		builder.url(Urls.LOGIN_TIME);
		builder.listener(listener);
		RequestManager.add(context, builder.buildJsonObjectRequest());
	}

}
