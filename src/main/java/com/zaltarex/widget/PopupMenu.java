/*
 * Adds entries one at a time to the inherited list and shows them centred over the activity's
 * window, with no anchor.
 */
package com.zaltarex.widget;

import android.app.Activity;
import android.view.Gravity;
import android.content.Context;

/**
 * A menu of the entries added, shown in the middle of the activity's window. Entries report
 * their position in add order; items and listeners are those of PopupList.
 */
public class PopupMenu extends PopupList {

	public PopupMenu(Context context) {
		super(context);
	}

	public void add(String title) {
		list.add(title);
	}

	public void show() {
		// The context must be an Activity, or this cast fails.
		createWindow().showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
