/*
 * Draws a dimming overlay with see-through holes over chosen views or rectangles, places a
 * drawable hint next to each item's anchor view, and routes taps on the holes to item listeners.
 * On each onDraw, calculate rebuilds one Path from every item's anchor, clip views and fixed
 * rectangles, and records each view hole's screen rectangle and listener. The canvas is then
 * clipped to everything outside that path and filled with the dim colour before each item draws
 * its hint. onTouchEvent reads the recorded rectangles, so hit testing follows the layout of the
 * latest draw. TutorialItem holds the per-item settings, which the view reads directly.
 */
package com.zaltarex.view.tutorial;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TutorialView extends View {
	
	/**
	 * Fraction of full alpha for the black fill; the default 0.6 gives alpha (int)(0.6 * 255) =
	 * 153.
	 */
	private float dim = 0.6f;
	private int backgroundColor = 0x0;
	
	private ArrayList<TutorialItem> tutorialItems;
	/**
	 * Screen rectangle of every view hole from the latest calculate, keyed by the view; entries
	 * stay until their item is removed or the overlay is cleared.
	 */
	private HashMap<View, RectF> clipRects;
	private HashMap<View, TutorialItem.OnClickListener> clipViewOnClickListeners;
	
	private Path clipPath;
	/**
	 * Scratch rectangle reused by addClip.
	 */
	private RectF temp;

	public TutorialView(Context context) {
		super(context);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Holes and item drawables are placed in screen coordinates, so the canvas is moved by the
		// overlay's own place on screen.
		int[] origin = new int[2];
		getLocationOnScreen(origin);
		canvas.translate(-origin[0], -origin[1]);
		calculate();
		// DIFFERENCE keeps only the area outside the holes, so the fill and the hint drawables
		// never cover a hole.
		canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		canvas.drawColor(backgroundColor);
		if (tutorialItems != null && tutorialItems.size() > 0) {
			final int size = tutorialItems.size();
			for (int i = 0; i < size; i++) {
				TutorialItem item = tutorialItems.get(i);
				item.draw(getContext(), canvas);
			}
		}
		canvas.restore();
	}
	
	public void addTutorial(TutorialItem tutorial) {
		if (tutorialItems == null) {
			// onTouchEvent reads clipRects directly, so it is created together with the list.
			tutorialItems = new ArrayList<TutorialView.TutorialItem>();	
			clipRects = new HashMap<View, RectF>();
		}
		tutorialItems.add(tutorial);
		invalidate();
	}
	
	public void removeTutorial(TutorialItem tutorial) {
		if (tutorialItems != null) {
			if (tutorial != null) {
				if (tutorial.clipViews != null) {
					for (View v : tutorial.clipViews) {
						clipRects.remove(v);
					}
				}
				// A view shared with another item also loses its rectangle here, until the next
				// calculate puts it back.
				clipRects.remove(tutorial.anchor);
			}
			tutorialItems.remove(tutorial);
			invalidate();
		}
	}
	
	public void clearTutorial() {
		if (tutorialItems != null) {
			tutorialItems.clear();
			if (clipRects != null) {
				clipRects.clear();
			}
			invalidate();
		}
	}
	
	public void calculate() {
		if (clipPath == null) {
			clipPath = new Path();
		}
		// The path is rebuilt from scratch on every call, so views that moved or were removed
		// leave no old holes in it.
		clipPath.reset();
		if (tutorialItems != null && tutorialItems.size() > 0) {
			
			final int size = tutorialItems.size();
			for (int i = 0; i < size; i++) {
				TutorialItem item = tutorialItems.get(i);
				
				// The anchor hole ignores clipRectConverter, which only applies to clip views.
				if (item.clipAnchor && item.anchor != null) {
					addClip(item.anchor, item.clipShape, item.onClickListener, null);
				}
			
				if (item.clipViews != null && item.clipViews.length > 0) {
					for (View v : item.clipViews) {
						addClip(v, item.clipShape, item.onClickListener, item.clipRectConverter);
					}
				}
				
				// Fixed rectangles are taken as screen coordinates and only join the path; they
				// get no entry in clipRects, so taps on them are consumed like taps on the dim
				// area.
				if (item.clipRectFs != null) {
					for (RectF r : item.clipRectFs) {
						if (item.clipShape == TutorialItem.CLIP_SHAPE_OVAL) {
							clipPath.addOval(r, Path.Direction.CW);
						} else {
							clipPath.addRect(r, Path.Direction.CW);
						}
					}
				}
			}
		}
		
		// Recomputed on each draw, so a setDim change shows on the next frame.
		backgroundColor = Color.argb((int)(dim * 255), 0, 0, 0);
	}
	
	private void addClip(View view, int shape, TutorialItem.OnClickListener onClickListener, TutorialItem.ClipRectConverter clipRectConverter) {
		if (temp == null) {temp = new RectF();}
		int[] location = new int[2];
		// These are screen coordinates. onDraw moves the canvas to match, and onTouchEvent reads
		// raw touch coordinates.
		view.getLocationOnScreen(location);
		temp.left = location[0];
		temp.top = location[1];
		temp.right = location[0] + view.getWidth();
		temp.bottom = location[1] + view.getHeight();
		
		if (clipRectConverter != null) {
			// The converter may adjust or replace the rectangle; whatever it returns becomes temp,
			// so the next call writes into that object.
			temp = clipRectConverter.convert(view, temp);
		}
		if (shape == TutorialItem.CLIP_SHAPE_OVAL) {
			clipPath.addOval(temp, Path.Direction.CW);
		} else {
			clipPath.addRect(temp, Path.Direction.CW);
		}
		
		if (clipRects == null) {
			clipRects = new HashMap<View, RectF>();
		}
		// A copy is stored because temp is overwritten for the next view.
		clipRects.put(view, new RectF(temp));
		
		if (onClickListener != null) {
			if (clipViewOnClickListeners == null) {
				clipViewOnClickListeners = new HashMap<View, TutorialItem.OnClickListener>();
			}
			clipViewOnClickListeners.put(view, onClickListener);
		}
	}
	
	private TutorialItem.OnClickListener getOnClickListener(View key) {
		if (clipViewOnClickListeners != null && clipViewOnClickListeners.containsKey(key)) {
			return clipViewOnClickListeners.get(key);
		}
		return null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event is hit-tested; every other action gets the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final float x = event.getRawX();
			final float y = event.getRawY();
			Set<View> clips = clipRects.keySet();
			for (View v : clips) {
				RectF clipRect = clipRects.get(v);
				// The strict comparisons put a tap that lands exactly on a hole's edge outside the
				// hole. If holes overlap, the first match in HashMap order wins.
				if(x > clipRect.left && x < clipRect.right && y > clipRect.top && y < clipRect.bottom) {
					TutorialItem.OnClickListener onClickListener = getOnClickListener(v);
					if (onClickListener != null) {
						onClickListener.onClick(this, v);
					}
					// A hit returns what View.onTouchEvent gives, which is false for a view
					// without click handling, so the touch can reach the views under the hole.
					return super.onTouchEvent(event);
				}
			}
			// Touches outside every clip are consumed
			return true;
		}
		return super.onTouchEvent(event);	
	}
	
	public void setDim(float dim) {
		this.dim = dim;
		invalidate();
	}
	
	/**
	 * The setters store arrays and views by reference, and the overlay reads the fields directly
	 * on every draw.
	 */
	public static class TutorialItem {
		BitmapFactory.Options opts;
		Drawable tutorial;
		
		View[] clipViews;
		RectF[] clipRectFs; 
		ClipRectConverter clipRectConverter;
		OnClickListener onClickListener;
		
		int gravity = Gravity.NO_GRAVITY;
		int resid = 0;
		/**
		 * 1 matches CLIP_SHAPE_OVAL; any value other than CLIP_SHAPE_OVAL is drawn as a rectangle.
		 */
		int clipShape = 1;
		int tutorialWidth;
		int tutorialHeight;
		int offsetX = 0;
		int offsetY = 0;
		View anchor;
		float widthContainAnchorCount = 0f;
		float heightContainAnchorCount = 0f;
		boolean clipAnchor = true;
		
		public TutorialItem() {
			
		}
		
		public TutorialItem(int gravity, int resid, int clipShape) {
			this.gravity = gravity;
			this.resid = resid;
			this.clipShape = clipShape;
		}
		
		public void setGravity(int gravity) {
			this.gravity = gravity;	
		}
		
		public void setDrawable(int resid) {
			this.resid = resid;
		}
		
		public void setClipShape(int clipShape) {
			this.clipShape = clipShape;
		}
		
		public void setOffsetX(int offsetX) {
			this.offsetX = offsetX;
		}
		
		public void setOffsetY(int offsetY) {
			this.offsetY = offsetY;
		}
		
		public void setAnchor(View anchor) {
			this.anchor = anchor;
		}
		
		public void setClipAnchor(boolean clipAnchor) {
			this.clipAnchor = clipAnchor;
		}
		
		public void setClips(View... views) {
			clipViews = views;
		}
		
		public void setClips(RectF... rectFs) {
			clipRectFs = rectFs;
		}
		
		public void setWidthContainAnchorCount(float count) {
			widthContainAnchorCount = count;
		}
		
		public void setHeightContainAnchorCount(float count) {
			heightContainAnchorCount = count;
		}
		
		public void setClipRectConverter(ClipRectConverter clipRectConverter) {
			this.clipRectConverter = clipRectConverter;
		}	
		
		public void setOnClickListener(OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
		
		public void draw(Context context, Canvas canvas) {
			// No hint is drawn without an anchor, even if a drawable is set.
			if (anchor == null) {
				return;
			}
			// The drawable is loaded and sized only once; after that its bounds stay fixed even if
			// the anchor is resized.
			if (tutorial == null && resid != 0) {		
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decoding with inJustDecodeBounds fills outWidth and outHeight without loading
				// pixels, and the scale is computed from that size.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resid, opts);
				tutorial = context.getResources().getDrawable(resid);
				if (tutorial != null) {
					final float scale;
					// The scale makes the image span the given number of anchor widths or heights,
					// and with both counts set the width count decides. For an anchor 100 px wide,
					// a count of 2 and an image 400 px wide: 100 / (400 / 2) = 0.5, so
					// tutorialWidth is 200. With neither count set, the scale is the canvas width
					// divided by 1080.
					if (widthContainAnchorCount != 0f && heightContainAnchorCount != 0f) {
						final float widthScale = anchor.getWidth() / (opts.outWidth / widthContainAnchorCount);
						final float heightScale = anchor.getHeight() / (opts.outHeight / heightContainAnchorCount);
						scale = widthScale;
					} else if (widthContainAnchorCount != 0 && heightContainAnchorCount == 0) {
						scale = anchor.getWidth() / (opts.outWidth / widthContainAnchorCount);
					} else if (widthContainAnchorCount == 0 && heightContainAnchorCount != 0) {
						scale = anchor.getHeight() / (opts.outHeight / heightContainAnchorCount);						
					} else {
						scale = canvas.getWidth() / 1080f;
					}
					tutorialWidth = (int)(opts.outWidth * scale);
					tutorialHeight = (int)(opts.outHeight * scale);
					tutorial.setBounds(0, 0, tutorialWidth, tutorialHeight);
				}
			}
			if (tutorial != null) {
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				canvas.save();
				// gravity must equal one of these sums exactly, and any other value draws nothing.
				// For RIGHT + CENTER_VERTICAL, an anchor at (300, 500) sized 100 by 80 and a hint
				// sized 200 by 120 give x = 300 + 100 - 200 = 200 and y = 500 - 60 + 40 = 480.
				if (Gravity.LEFT == gravity) {
					canvas.translate(location[0] + offsetX, location[1] + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.LEFT + Gravity.CENTER_VERTICAL == gravity) {
					canvas.translate(location[0] + offsetX, location[1] - tutorialHeight/2 + anchor.getHeight()/2 + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.LEFT + Gravity.BOTTOM == gravity) {
					canvas.translate(location[0] + offsetX, location[1] - tutorialHeight + anchor.getHeight() + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.RIGHT == gravity) {
					canvas.translate(location[0] + anchor.getWidth() - tutorialWidth + offsetX, location[1] + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.RIGHT + Gravity.CENTER_VERTICAL == gravity) {
					canvas.translate(location[0] + anchor.getWidth() - tutorialWidth + offsetX, location[1] - tutorialHeight/2 + anchor.getHeight()/2 + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.RIGHT + Gravity.BOTTOM == gravity) {
					canvas.translate(location[0] + anchor.getWidth() - tutorialWidth + offsetX, location[1] - tutorialHeight + anchor.getHeight() + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.CENTER_HORIZONTAL + Gravity.TOP == gravity) {
					// The center-horizontal placements ignore the anchor's x and center the hint
					// on the canvas width.
					canvas.translate((canvas.getWidth() - tutorialWidth) / 2 + offsetX, location[1] + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM == gravity) {
					canvas.translate((canvas.getWidth() - tutorialWidth) / 2 + offsetX, location[1] - tutorialHeight + anchor.getHeight() + offsetY);
					tutorial.draw(canvas);
				} else if (Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL == gravity) {
					canvas.translate((canvas.getWidth() - tutorialWidth) / 2 + offsetX, location[1] - tutorialHeight/2 + anchor.getHeight()/2 + offsetY);
					tutorial.draw(canvas);
				}
				canvas.restore();
			}	
		}
		
		public interface ClipRectConverter {
			public RectF convert(View clipView, RectF origin);
		}
		
		public interface OnClickListener {
			/**
			 * tutorialView is the overlay and clipView is the view whose hole was tapped; the call
			 * runs on the down event.
			 */
			public void onClick(View tutorialView, View clipView);
		}
		
		public static final int CLIP_SHAPE_OVAL = 1;
		public static final int CLIP_SHAPE_RECT = 1<<1;
	}

}
