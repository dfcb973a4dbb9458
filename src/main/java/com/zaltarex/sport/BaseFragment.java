/*
 * The fragment version of BaseActivity's helpers: a ProgressDialogHandler created on first use for
 * progress messages, and a lookup of platform dimension sizes by resource name.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.zaltarex.http.ProgressDialogHandler;

public class BaseFragment extends Fragment {

	protected ProgressDialogHandler progress;
	
	public void show(boolean cancelableOnTouchOutside, String msg){
		if (progress == null) {
			// The handler is bound to the activity that is attached at the first call and is kept
			// afterwards, so these methods belong to the time the fragment is attached.
			progress = new ProgressDialogHandler(getActivity());
		}
		progress.show(cancelableOnTouchOutside, msg);
	}

	public void loading(boolean cancelableOnTouchOutside, String msg) {
		if (progress == null) {
			progress = new ProgressDialogHandler(getActivity());
		}
		progress.loading(cancelableOnTouchOutside, msg);
	}

	public void success(boolean cancelableOnTouchOutside, String msg) {
		if (progress == null) {
			progress = new ProgressDialogHandler(getActivity());
		}
		progress.success(cancelableOnTouchOutside, msg);
	}

	public void failure(boolean cancelableOnTouchOutside, String msg) {
		if (progress == null) {
			progress = new ProgressDialogHandler(getActivity());
		}
		progress.failure(cancelableOnTouchOutside, msg);
	}

	public void dismiss() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	@SuppressLint("NewApi")
	protected int getInternalDimensionSize(String key) {
		int result = 0;
		Resources resources = getResources();
		int resourceId = resources.getIdentifier(key, "dimen", "android");    
		if (resourceId > 0) { 
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
