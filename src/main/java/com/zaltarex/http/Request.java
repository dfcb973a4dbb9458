/*
 * Base for the app's requests: a Volley JsonObjectRequest that serves as its own response and
 * error listener. It turns the server's JSON envelope into a status code and hands a converted
 * result to a single OnResultListener. Subclasses supply convert to build T, and may override
 * buildParams, which receives the extra parameters set by chain listeners. Statuses are 1 for
 * success, 0 for login required, -1 for a server-reported failure and -2 for no response.
 * Conversion runs on an AsyncTask when async is set, and useCache lets a null response fall back
 * to RequestManager's cached body for the URL.
 */
package com.zaltarex.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.extend.JsonObjectRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

public abstract class Request<T> extends JsonObjectRequest implements Response.ErrorListener, Response.Listener<JsonObject> {
	protected Context context;
	
	/**
	 * Filled by OnParamChainResultListener from the previous request's result and passed to
	 * buildParams when the body is built.
	 */
	private Map<String, String> extraParams;
	private boolean async;
	private boolean useCache;
	
	private OnResultListener<T> listener;
	/**
	 * Returned as the trailing arguments of onResult on the success and cached paths, but not on
	 * the error paths.
	 */
	private Object[] extra;
	
	public Request(Context context, String url) {
		// The null listeners given here are never used, because getListener and getErrorListener
		// return this object.
		super(url, null, null);
		this.context = context;
		async = false; // default value is false
		useCache = false;
	}
	
	public void setAsync(boolean async) {
		this.async = async;
	}
	
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}
	
	public void setExtraParams(Map<String, String> params) {
		this.extraParams = params;
	}
	
	@Override
	public final Response.ErrorListener getErrorListener() {
		return this;
	}
	
	@Override
	public final Response.Listener<JsonObject> getListener() {
		return this;
	}
	
	@Override
	protected final Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = buildParams(extraParams);
		return params;
	}
	
	/**
	 * The default ignores extra and returns null; subclasses override it to build the form body.
	 */
	public Map<String, String> buildParams(Map<String, String> extra) {
		return null;
	}
	
	public final void setExtra(Object... object) {
		extra = object;
	}

	@Override
	public final void onResponse(JsonObject response) {
		if (listener != null) {
			// 错误
			if (response == null) {
				// A null response is treated as a network failure and always reports -2, with or
				// without cached data.
				int errorcode = -2;
				boolean needCache = useCache;
				if (needCache) {
					String cache = RequestManager.getCache(getUrl());
					if (cache != null) {
						if (async) {
							// The cache string and the error code go in as task parameters. A
							// parse or convert failure yields null, but the listener is still
							// called with -2.
							new AsyncTask<Object, Void, T>() {
								int errorcode = -2;
								@Override
								protected T doInBackground(Object... params) {
									if (params != null && params.length == 2) {
										try {
											String cache = (String) params[0];
											errorcode = (Integer) params[1];
											JsonParser jp = new JsonParser();
											JsonElement je = jp.parse(cache);
											return je != null ? convert(je.getAsJsonObject()) : null;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(T t) {
									listener.onResult(-2,
											new ServerError(context, errorcode),
											t, extra);
								}
								
							}.execute(cache, errorcode);
						} else {
							JsonParser jp = new JsonParser();
							JsonElement je = jp.parse(cache);
							if (je != null) {
								listener.onResult(-2,
										new ServerError(context, errorcode),
										convert(je.getAsJsonObject()), extra);
							} else {
								// Unlike the branch above, no extra values are passed here.
								listener.onResult(-2,
										new ServerError(context, errorcode),
										null);
							}
						}
					} else {
						listener.onResult(-2,
								new ServerError(context, errorcode), null);
					}
				} else {
					listener.onResult(-2,
							new ServerError(context, errorcode), null);
				}
				return;
			}
			
			// Set once the listener has been called, so an exception thrown from inside it
			// does not call it a second time.
			boolean notified = false;
			try {
				boolean status = false;
				// A missing STATUS counts as false, which leads to the -1 branch.
				if (response.get("STATUS") != null) {
					status = response.get("STATUS").getAsBoolean();
				}
				
				String info = response.get("INFO") == null ? null : response.get("INFO").getAsString();
				String error = response.get("ERROR") == null ? null : response.get("ERROR").getAsString();
				// This is checked before STATUS. For example, an ERROR of "NoLogin" yields status
				// 0 even when STATUS is true.
				if (error != null && error.contains("No") && error.contains("Login")) {
					notified = true;
					listener.onResult(0,
							new ServerError(context, 0, info), null);
					return;
				}
				
				if (status) {
					if (async) {
						// A convert exception in the background is only logged, and the listener
						// then gets status 1 with a null result.
						new AsyncTask<JsonObject, Void, T>() {
							@Override
							protected T doInBackground(JsonObject... jos) {
								T t = null;
								try {
									t = convert(jos[0]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return t;
							}

							@Override
							protected void onPostExecute(T t) {
								listener.onResult(1, null, t, extra);
							}
							
						}.execute(response);
					} else {
						T t = convert(response);
						notified = true;
						listener.onResult(1, null, t, extra);
					}
				} else {
					// ERRORCODE "1005" gives 1005, while a missing, empty or non-digit code gives
					// -1111. An all-digit value too large for int makes Integer.valueOf throw
					// before notified is set, so the catch reports -1 with -1111.
					String errorcode = response.get("ERRORCODE") == null ? null : response.get("ERRORCODE").getAsString();
					int ec = -1111;
					if (!TextUtils.isEmpty(errorcode) && TextUtils.isDigitsOnly(errorcode)) {
						ec = Integer.valueOf(errorcode);
					}
					notified = true;
					listener.onResult(-1, 
							new ServerError(context, ec, info), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!notified)
					listener.onResult(-1,
							new ServerError(context, -1111), null);
			}
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		if (listener != null) {
			// Every Volley error reports -2 with no cache fallback, unlike a null response.
			listener.onResult(-2, new ServerError(context, -2), null);
		}
	}
	
	/**
	 * Holds only one listener; the chain listeners replace it before re-queuing a request.
	 */
	public final void setOnResultListener(OnResultListener<T> l) {
		listener = l;
	}
	
	/**
	 * 解析转换
	 */
	public abstract T convert(JsonObject response);
	
	public interface OnResultListener<T> {
		/**
		 * 请求结果回调方法
		 * 
		 * @param status
		 *            请求结果状态
		 * @param newObject
		 *            请求结果转换成的对象实例
		 */
		public void onResult(int status, ServerError error, T newObject, Object... extra);
	}
	
	/**
	 * Logs each pair under the subclass's simple name as a tag; null formats default to "%s".
	 */
	protected final void printParams(Map<String, String> params, String nameFormat, String valueFormat) {
		if (params != null) {
			nameFormat = nameFormat == null ? "%s" : nameFormat;
			valueFormat = valueFormat == null ? "%s" : valueFormat;
			
			Set<String> keyset = params.keySet();
			for (String key : keyset) {
				Log.d(getClass().getSimpleName(), String.format(nameFormat, key) + "-->" + String.format(valueFormat, params.get(key)));
			}
		}
	}
	
	protected final void printParams(Map<String, String> params) {
		printParams(params, null, null);
	}
}
