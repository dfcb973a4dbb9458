/*
 * Highlights body regions on front and back images. setBody turns integer type codes into two sets
 * of drawable ids. putDrawableListIntoImageView then decodes those layers on a worker thread,
 * stacks them on one mutable bitmap, draws the outline on top and posts the result to the view
 * through a main-looper Handler. Each view gets its own thread, so either may update first.
 */
package com.zaltarex.view.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

import com.zaltarex.sport.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BodyUtils {
	
	/**
	 * Does nothing for a null or empty list. Codes that match no case add nothing, and if none
	 * match, both sets stay empty and the views are left unchanged. The sets merge layers shared
	 * by several codes, e.g. [1, 21] gives the front set {thigh, calf} with thigh only once.
	 */
	public static void setBody(ImageView front, ImageView back, ArrayList<Integer> types) {
		if(types == null || types.size() <=0) return ;
		
		Set<Integer> frontResList = new HashSet<Integer>();
		Set<Integer> backResList = new HashSet<Integer>();
		for(int i=0, size=types.size(); i<size; i++) {
			int type = types.get(i);
			switch(type) {
				case 1:
				{
					frontResList.add(R.drawable.body_front_thigh);
					
					backResList.add(R.drawable.body_back_thigh);
					break;
				}
				case 2:
				{
					frontResList.add(R.drawable.body_front_thigh);
					
					backResList.add(R.drawable.body_back_thigh);
					break;
				}
				case 3:
				{
					frontResList.add(R.drawable.body_front_thigh);
					
					backResList.add(R.drawable.body_back_thigh);
					break;
				}
				case 4:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 18:
				{
					frontResList.add(R.drawable.body_front_shoulder);
					frontResList.add(R.drawable.body_front_arm1);
					frontResList.add(R.drawable.body_front_arm2);
					frontResList.add(R.drawable.body_front_chest);
					frontResList.add(R.drawable.body_front_belly1);
					frontResList.add(R.drawable.body_front_belly2);
					frontResList.add(R.drawable.body_front_thigh);
					frontResList.add(R.drawable.body_front_calf);
					
					backResList.add(R.drawable.body_back_shoulder);
					backResList.add(R.drawable.body_back_arm1);
					backResList.add(R.drawable.body_back_arm2);
					backResList.add(R.drawable.body_back_back1);
					backResList.add(R.drawable.body_back_back2);
					backResList.add(R.drawable.body_back_back3);
					backResList.add(R.drawable.body_back_butt);
					backResList.add(R.drawable.body_back_thigh);
					backResList.add(R.drawable.body_back_calf1);
					backResList.add(R.drawable.body_back_calf2);
					break;
				}
				case 17:
				{
					frontResList.add(R.drawable.body_front_arm1);
					frontResList.add(R.drawable.body_front_arm2);
					frontResList.add(R.drawable.body_front_chest);
					
					backResList.add(R.drawable.body_back_arm1);
					backResList.add(R.drawable.body_back_arm2);
					backResList.add(R.drawable.body_back_back1);
					backResList.add(R.drawable.body_back_back2);
					backResList.add(R.drawable.body_back_back3);
					break;
				}
				case 16:
				{
					frontResList.add(R.drawable.body_front_belly1);
					frontResList.add(R.drawable.body_front_belly2);
					
					backResList.add(R.drawable.body_back_back1);
					backResList.add(R.drawable.body_back_back2);
					backResList.add(R.drawable.body_back_back3);
					break;
				}
				case 21:
				{
					frontResList.add(R.drawable.body_front_thigh);
					frontResList.add(R.drawable.body_front_calf);
					
					backResList.add(R.drawable.body_back_butt);
					backResList.add(R.drawable.body_back_thigh);
					backResList.add(R.drawable.body_back_calf1);
					backResList.add(R.drawable.body_back_calf2);
					break;
				}
			}
		}
		
		// Passing 0 as loadRes means no placeholder image is shown while the composite is built.
		putDrawableListIntoImageView(true, front, 0, frontResList);
		putDrawableListIntoImageView(false, back, 0, backResList);
	}
	
	/**
	 * Returns on a null or empty set before any Handler or thread is created. The view is only
	 * touched inside Runnables posted to the main looper, never directly from the worker thread.
	 */
	public static void putDrawableListIntoImageView(final boolean front, final ImageView view, final int loadRes, final Set<Integer> resList) {
		if(resList == null || resList.size() <= 0)
			return ;
		
		final Handler handler = new Handler(view.getContext().getMainLooper());
		
		new Thread(){
			// This is a field rather than a local so that the posted Runnable can read the value
			// assigned later in run().
			Bitmap source = null;
			
			@Override
			public void run() {
				
				// A nonzero loadRes is shown as a placeholder until the finished composite is
				// posted.
				if(loadRes != 0) {
					handler.post(new Runnable(){
						
						@Override
						public void run() {
							view.setImageResource(loadRes);
						}
					});
				}
				
				// Stack all highlighted layers onto one bitmap, then overlay the body outline
				Iterator<Integer> it = resList.iterator();
				Paint p = new Paint();
				Canvas canve = null;
				// Set order is not fixed, and every layer is drawn at the origin, so the layers
				// line up only when the resources share one size; id 0 is skipped.
				while(it.hasNext()) {
					Integer res = it.next();
					if(res == 0) 
						continue;
					
					if(canve == null) {
						// decodeResource gives an immutable bitmap and a Canvas needs a mutable
						// one, so the first layer is copied as mutable ARGB_8888 and becomes the
						// base.
						source = BitmapFactory.decodeResource(view.getResources(), res).copy(Bitmap.Config.ARGB_8888, true);
						canve = new Canvas(source);
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), res);
						canve.drawBitmap(bitmap, 0, 0, p);
						// Each overlay is recycled right after drawing to free its pixels.
						bitmap.recycle();
					}
				}
				
				// The outline is drawn last so it sits above every highlight; it is skipped when
				// no layer was drawn.
				if(front && canve != null) {
					Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.body_front);
					canve.drawBitmap(bitmap, 0, 0, p);
					bitmap.recycle();
				} else if (!front && canve != null) {
					Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.body_back);
					canve.drawBitmap(bitmap, 0, 0, p);
					bitmap.recycle();
				}
				
				handler.post(new Runnable(){
					
					@Override
					public void run() {
						// If every id was 0, source is still null here, and null is what gets set.
						view.setImageBitmap(source);
					}
				});
			}
		}.start();
	}
}
