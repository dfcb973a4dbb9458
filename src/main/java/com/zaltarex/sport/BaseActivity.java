/*
 * Base activity with shared helpers. It offers a ProgressDialogHandler for show, loading, success
 * and failure messages, a TutorialUtils instance, one reused Toast, and a lookup of platform
 * dimension resources by name. The handler, the tutorial helper and the toast are created on first
 * use and kept, so later calls go through the same objects.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zaltarex.http.ProgressDialogHandler;
import com.zaltarex.view.tutorial.TutorialUtils;

public class BaseActivity extends FragmentActivity {
	private TutorialUtils tutorialUtils;
	protected ProgressDialogHandler progress;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Each of the four progress methods creates the handler on its first call; dismiss does
     * nothing until one of them has run.
     */
    public void show(boolean cancelableOnTouchOutside, String msg){
    	if (progress == null) {
    		progress = new ProgressDialogHandler(this);
		}
    	progress.show(cancelableOnTouchOutside, msg);
    }
    
    public void loading(boolean cancelableOnTouchOutside, String msg){
    	if (progress == null) {
    		progress = new ProgressDialogHandler(this);
		}
    	progress.loading(cancelableOnTouchOutside, msg);
    }
    public void success(boolean cancelableOnTouchOutside, String msg){
    	if (progress == null) {
    		progress = new ProgressDialogHandler(this);
		}
    	progress.success(cancelableOnTouchOutside, msg);
    }
    public void failure(boolean cancelableOnTouchOutside, String msg){
    	if (progress == null) {
    		progress = new ProgressDialogHandler(this);
		}
    	progress.failure(cancelableOnTouchOutside, msg);
    }

    public void dismiss(){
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
    
    public TutorialUtils getTutorialUtils() {
    	if(tutorialUtils == null) {
    		tutorialUtils = new TutorialUtils(this);
    	}
    	return tutorialUtils;
    }
    
    /**
     * One Toast is reused, so a quick second message replaces the text of the current toast
     * instead of queueing another one.
     */
    private Toast mToast;
    public void showToast(String showToast) { 
    	if (mToast == null) { 
    		mToast = Toast.makeText(this, showToast, Toast.LENGTH_LONG); 
        } else { 
        	mToast.setText(showToast); 
        	mToast.setDuration(Toast.LENGTH_LONG);
        } 
    	mToast.show();
    }
    
    /**
     * Same as the String overload, but takes a string resource id.
     */
    public void showToast(int showToast) { 
    	if (mToast == null) { 
    		mToast = Toast.makeText(this, showToast, Toast.LENGTH_LONG); 
        } else { 
        	mToast.setText(showToast); 
        	mToast.setDuration(Toast.LENGTH_LONG);
        } 
    	mToast.show();
    }
    
    public void cancelToast() {
    	if(mToast != null) {
    		mToast.cancel();
    	}
    }
    
    /**
     * Cancels the toast before leaving so it does not stay on screen after the activity closes.
     */
    @Override
    public void onBackPressed() {
    	cancelToast();
    	super.onBackPressed();
    }
}
