/*
 * Wraps the caller's listener for one request and adds progress updates, automatic re-login and a
 * cached fallback. Status 0 runs the time lookup and LoginRequest, and on login success re-queues
 * proxyRequest with whatever listener it already carries. Status -2 marks the handler as failed
 * and, when RequestManager holds a cache for the request URL, replaces the result with one
 * converted from it. Status 1 shows success and dismisses the display. progressHandler is
 * optional, and every call on it is null-guarded.
 */
package com.zaltarex.http;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltarex.http.request.LoginRequest;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;
import com.zaltarex.http.action.Urls;

public class OnProgressResultListener<T> implements Request.OnResultListener<T> {
	protected Context context;

	protected Request<T> proxyRequest;
	protected Request.OnResultListener<T> proxyListener;

	protected ProgressHandler progressHandler;

	public OnProgressResultListener(Context context, Request<T> proxyRequest,
			Request.OnResultListener<T> proxyListener, ProgressHandler handler) {
		this.context = context;
		this.proxyRequest = proxyRequest;
		this.proxyListener = proxyListener;
		this.progressHandler = handler;
	}

	public OnProgressResultListener(Context context, Request<T> proxyRequest,
			Request.OnResultListener<T> proxyListener) {
		this.context = context;
		this.proxyRequest = proxyRequest;
		this.proxyListener = proxyListener;
	}

	public void setProgressHandler(ProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}

	// OnResultListener
	@Override
	public void onResult(int status, ServerError error, T result, Object... objects) {
		// A status 0 never reaches proxyListener from here. The caller hears later from the
		// re-sent request, or from the login path with -1 or -2.
		if (status == 0) {
			login(proxyListener);
		} else {
			if (status == -2) {
				failure();
				// The cache is keyed by URL. With no entry, the result passed in is forwarded
				// unchanged.
				String cache = RequestManager.getCache(proxyRequest.getUrl());
				if (cache != null) {
					JsonParser jp = new JsonParser();
					JsonElement je = jp.parse(cache);
					JsonObject object = je == null ? null : je.getAsJsonObject();
					result = proxyRequest.convert(object);
				}
			} else if (status == 1) {
				success();
			}
			// A null proxyListener still lets progress updates happen.
			if (proxyListener != null) {
				proxyListener.onResult(status, error, result, objects);
			}
		}
	}

	public void login(final Request.OnResultListener<T> proxyListener) {
		// 重新登录并发送请求
		User user = ZKApplication.getUser_2();
		login(user, new Request.OnResultListener<User>() {
			@Override
			public void onResult(int status, ServerError error, User result,
					Object... objects) {
				if (status == 1) {
					// No listener is set here, so the retried request reports to the listener it
					// already has.
					RequestManager.add(context, proxyRequest);
				} else {
					failure();
					if (proxyListener != null) {
						proxyListener.onResult(status, error, null);
					}
				}
			}
		}, proxyListener);
	}

	public void login(final User user, final Request.OnResultListener<User> loginListener,
			final Request.OnResultListener<T> proxyListenr) {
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
						// Each login failure marks the progress display as failed before the
						// caller is told, mirroring the -2 path in onResult.
						failure();

						if (proxyListenr != null) {
							proxyListenr.onResult(-1, new ServerError(context,
									-1), null);
						}
					}
				} else {
					failure();

					if (proxyListenr != null) {
						proxyListenr.onResult(-2,
								new ServerError(context, -2), null);
					}
				}
			}
		});
	}

	private void time(RequestBuilder.Listener listener) {
		RequestBuilder builder = new RequestBuilder();
		builder.url(Urls.LOGIN_TIME);
		builder.listener(listener);
		RequestManager.add(context, builder.buildJsonObjectRequest());
	}

	private void failure() {
		if (progressHandler != null)
			progressHandler.failure(true, null);
	}

	/**
	 * Shows the success message and then dismisses at once, so the message may be visible only
	 * briefly.
	 */
	private void success() {
		if (progressHandler != null) {
			progressHandler.success(true, null);
			progressHandler.dismiss();
		}
	}
}
