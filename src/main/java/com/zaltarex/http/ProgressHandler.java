/*
 * Stage callbacks for showing request progress. Each stage can take an explicit message or fall
 * back to the implementation's own, and the flag sets whether a touch outside cancels the display.
 */
package com.zaltarex.http;

public interface ProgressHandler {
	public void show(boolean canceledOnTouchOutside);

	public void loading(boolean canceledOnTouchOutside);

	public void success(boolean canceledOnTouchOutside);

	public void failure(boolean canceledOnTouchOutside);

	public void show(boolean canceledOnTouchOutside, String msg);

	public void loading(boolean canceledOnTouchOutside, String msg);

	public void success(boolean canceledOnTouchOutside, String msg);

	public void failure(boolean canceledOnTouchOutside, String msg);
	
	public void dismiss();
}
