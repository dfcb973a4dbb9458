/*
 * Fluent builder for one-off Volley JsonObjectRequests that need no Request subclass, such as the
 * login-time lookup. Setters collect the URL, the method (POST by default), the listener, the
 * retry policy, string body parameters and file parameters. buildJsonObjectRequest then creates an
 * anonymous request whose getParams and getFileParams return the builder's live maps. Both maps
 * are created only when a parameter is first added, so with no parameters both return null.
 */
package com.zaltarex.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.extend.JsonObjectRequest;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class RequestBuilder {
	private Map<String, String> bodyParams;
	private HashMap<String, File> fileParams;
	private String url;
	private int method = com.android.volley.Request.Method.POST;
	private Listener listener = null;
	private RetryPolicy retryPolicy = null;
	
	/**
	 * Only the error callback has a default, and it ignores errors; subclasses must still
	 * implement onResponse.
	 */
	public static abstract class Listener implements Response.Listener<JsonObject>, Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
	
	/**
	 * Null keeps the request's default retry policy, because buildJsonObjectRequest applies the
	 * policy only when it is set.
	 */
	public RequestBuilder retryPolicy(RetryPolicy priority) {
		this.retryPolicy = priority;
		return this;
	}
	
	public RequestBuilder url(String url) {
		this.url = url;
		return this;
	}
	
	public RequestBuilder method(int method) {
		this.method = method;
		return this;
	}
	
	public RequestBuilder listener(Listener listener) {
		this.listener = listener;
		return this;
	}
	
	public RequestBuilder addParameter(String name,
			String value) {
		// A pair with a null name or value is skipped, and a repeated name overwrites the earlier
		// value.
		if (name != null && value != null) {
			if (bodyParams == null) {
				bodyParams = new HashMap<String, String>();
			}
			bodyParams.put(name, value);
		}
		return this;
	}
	
	public RequestBuilder addParameter(NameValuePair nameValuePair) {
		if (nameValuePair != null) {
			if (bodyParams == null) {
				bodyParams = new HashMap<String, String>();
			}
			// Unlike the string form, a null name or value from the pair is stored as given.
			bodyParams.put(nameValuePair.getName(), nameValuePair.getValue());
		}
		return this;
	}
	
	/**
	 * Entries are copied, so later changes to params do not reach the builder, and keys already
	 * present are overwritten.
	 */
	public RequestBuilder addParameter(Map<String, String> params) {
		if (params != null) {
			if (bodyParams == null) {
				bodyParams = new HashMap<String, String>();
			}
			
			// 遍历添加
			Set<String> keyset = params.keySet();
			for (String key : keyset) {
				bodyParams.put(key, params.get(key));
			}
		}
		return this;
	}
	
	public RequestBuilder addParameter(List<NameValuePair> list) {
		// An empty list leaves bodyParams null.
		if (list != null && list.size() > 0) {
			if (bodyParams == null) {
				bodyParams = new HashMap<String, String>();
			}
			
			// 遍历添加
			for (NameValuePair pair : list) {
				bodyParams.put(pair.getName(), pair.getValue());
			}
		}
		return this;
	}
	
	/**
	 * Files are kept apart from string parameters and reach the request only through
	 * getFileParams.
	 */
	public RequestBuilder addParameter(String key, File file) {
		if (key != null && file != null) {
			if (fileParams == null) {
				fileParams = new HashMap<String, File>();
			}
			
			fileParams.put(key, file);
		}
		
		return this;
	}
	
	private final void printParams(Map<String, String> params, String nameFormat, String valueFormat) {
		if (params != null) {
			nameFormat = nameFormat == null ? "%s" : nameFormat;
			valueFormat = valueFormat == null ? "%s" : valueFormat;
			
			Set<String> keyset = params.keySet();
			for (String key : keyset) {
				Log.d(getClass().getSimpleName(), String.format(nameFormat, key) + "-->" + String.format(valueFormat, params.get(key)));
			}
		}
	}
	
	private final void printFileParams(Map<String, File> params, String nameFormat, String valueFormat) {
		if (params != null) {
			nameFormat = nameFormat == null ? "%s" : nameFormat;
			valueFormat = valueFormat == null ? "%s" : valueFormat;
			
			Set<String> keyset = params.keySet();
			for (String key : keyset) {
				Log.d(getClass().getSimpleName(), String.format(nameFormat, key) + "-->" + String.format(valueFormat, params.get(key)));
			}
		}
	}
	
	public void printParams() {
		printParams(bodyParams, null, null);
		printFileParams(fileParams, null, null);
	}
	
	/**
	 * The same listener object handles both success and error responses.
	 */
	public com.android.volley.Request<JsonObject> buildJsonObjectRequest(Listener listener) {
		com.android.volley.Request<JsonObject> request = new JsonObjectRequest(method, url, listener, 
					listener) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Returns the builder's own map, so parameters added after building still
					// reach the request if they are added before it sends.
					return RequestBuilder.this.bodyParams;
				}
				
				@Override
				public Map<String, File> getFileParams() {
					return RequestBuilder.this.fileParams;
				}
			};
		
		if (retryPolicy != null) {
			request.setRetryPolicy(retryPolicy);
		}
		
		return request;
	}
	
	/**
	 * Uses the listener set through listener(), which is null if that was never called.
	 */
	public com.android.volley.Request<JsonObject> buildJsonObjectRequest() {
		return buildJsonObjectRequest(listener);
	}
}
