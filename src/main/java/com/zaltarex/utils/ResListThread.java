/*
 * Composites a list of drawable resources into one bitmap off the calling thread and posts the
 * result to an ImageView through the given handler, optionally showing a placeholder first.
 */
package com.zaltarex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

class ResListThread extends Thread{
				
	private final int[] resList;
	private final int loadRes;
	private final ImageView view;
	private final Handler handler;
	
	ResListThread(int loadRes, Handler handler, ImageView view, int[] resList){
		this.loadRes = loadRes;
		this.handler = handler;
		this.view = view;
		this.resList = resList;
	}
	
	@Override
	public void run() {
		// A loadRes of 0 means no placeholder.
		if(loadRes != 0){
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.setImageResource(loadRes);
				}
			});
		}
		// The first resource is decoded only to size the ARGB_8888 canvas, then released.
		Bitmap source = BitmapFactory.decodeResource(view.getResources(), resList[0]);
		
		final Bitmap drawable = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		source.recycle();

		// Layer all resources on top of each other, sized by the first one
		Canvas canvas = new Canvas(drawable);
		Paint p = new Paint();
		for(int res : resList){
			Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), res);
			canvas.drawBitmap(bitmap, 0, 0, p);
			bitmap.recycle();
		}
		
		// View updates go through the handler so they run on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.setImageBitmap(drawable);
			}
		});
	}
	
}
