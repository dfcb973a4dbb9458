/*
 * Starts a ResListThread that layers the given drawables into one bitmap for the ImageView; an
 * empty array does nothing.
 */
package com.zaltarex.utils;

import android.os.Handler;
import android.widget.ImageView;

public class BitmapUtils {

	public static void putDrawableListIntoImageView(ImageView view, int loadRes, int[] resList){
		if(resList.length > 0){
			Handler handler = new Handler(view.getContext().getMainLooper());
			new ResListThread(loadRes, handler, view, resList).start();
		}
	}
}
