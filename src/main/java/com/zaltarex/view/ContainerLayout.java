/*
 * FrameLayout that toggles an attached ActionMenu whenever a touch event reaches it while the menu
 * reports itself expanded.
 */
package com.zaltarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ContainerLayout extends FrameLayout {

	public ContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerLayout(Context context) {
		super(context);
	}

	private ActionMenu actionMenu;

	public void setActionMenu(ActionMenu actionMenu) {
		this.actionMenu = actionMenu;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs for every event of a gesture, and the event is still dispatched to the
		// children afterwards.
		if (actionMenu != null && actionMenu.isExpanded()) {
			actionMenu.toggle();
		}
		return super.dispatchTouchEvent(ev);
	}
}
