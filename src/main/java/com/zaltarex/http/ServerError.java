/*
 * Turns a numeric error code into display text. Known codes (-1, -2, 400, 500 and 1000 to 1015)
 * map to string resources, and the constructors pick a fallback when the code is unknown. Each
 * constructor stores the context before computing info, because the lookups read it.
 */
package com.zaltarex.http;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarex.sport.R;

public class ServerError {
	private Context context;
	
	public int code;
	public String info;		

	/**
	 * For an unknown code, the given text is used, and if that is empty too, the built-in fallback
	 * text. A known code such as 400 keeps its resource text and ignores info.
	 */
	public ServerError(Context context, int code, String info) {
		super();
		this.context = context;
		this.code = code;
		this.info = getErrorString(code, info);
	}
	
	public ServerError(Context context, int code) {
		super();
		this.context = context;
		this.code = code;
		// info is null here for an unknown code when a context is set.
		this.info = getErrorString(code);
	}

	public ServerError(Context context, int code, int info) {
		super();
		this.context = context;
		this.code = code;
		this.info = getErrorString(code, info);
	}
	
	/**
	 * With no context, getErrorString(code) already returns the fallback text, so the resource id
	 * info is only read when a context exists and the code is unknown. For example, code 404 gives
	 * context.getString(info).
	 */
	protected String getErrorString(int code, int info) {
		String error = getErrorString(code);
		if (TextUtils.isEmpty(error) && context != null) {
			error = context.getString(info);
		}
		return error;
	}
	
	protected String getErrorString(int code, String info) {
		String error = getErrorString(code);
		if (TextUtils.isEmpty(error)) {
			error = info;
		}
		if (TextUtils.isEmpty(error)) {
			error = "出错咯";
		}
		return error;
	}

	/**
	 * Returns the fallback text without a context, the matching resource text for a known code,
	 * and null for any other code. The two-argument overloads test for that null to choose their
	 * own fallback.
	 */
	protected String getErrorString(int code) {
		String error = "出错咯";
		if (context == null) {
			return error;
		}
		
		switch(code) {
			case -1: {
				error = context.getString(R.string.error__1); 
				break;
			}
			case -2: {
				error = context.getString(R.string.error__2); 
				break;
			}
			case 400: {
				error = context.getString(R.string.error_400); 
				break;
			}
			case 500: {
				error = context.getString(R.string.error_500); 
				break;
			}
			case 1000: {
				error = context.getString(R.string.error_1000);
				break;
			}
			case 1001: {
				error = context.getString(R.string.error_1001);
				break;
			}
			case 1002: {
				error = context.getString(R.string.error_1002);
				break;
			}
			case 1003: {
				error = context.getString(R.string.error_1003);
				break;
			}
			case 1004: {
				error = context.getString(R.string.error_1004);
				break;
			}
			case 1005: {
				error = context.getString(R.string.error_1005);
				break;
			}
			case 1006: {
				error = context.getString(R.string.error_1006);
				break;
			}
			case 1007: {
				error = context.getString(R.string.error_1007);
				break;
			}
			case 1008: {
				error = context.getString(R.string.error_1008);
				break;
			}
			case 1009: {
				error = context.getString(R.string.error_1009);
				break;
			}
			case 1010: {
				error = context.getString(R.string.error_1010);
				break;
			}
			case 1011: {
				error = context.getString(R.string.error_1011);
				break;
			}
			case 1012: {
				error = context.getString(R.string.error_1012);
				break;
			}
			case 1013: {
				error = context.getString(R.string.error_1013);
				break;
			}
			case 1014: {
				error = context.getString(R.string.error_1014);
				break;
			}
			case 1015: {
				error = context.getString(R.string.error_1015);
				break;
			}
			default: {
				error = null;
				break;
			}
		}
		
		return error;
	}
}
