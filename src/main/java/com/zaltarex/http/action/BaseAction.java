/*
 * Base for action classes, holding the Context their requests are built and queued with.
 */
package com.zaltarex.http.action;

import android.content.Context;

public class BaseAction {

	protected Context context;
	public BaseAction(Context context) {
		super();
		this.context = context;
	}
	
	
}
