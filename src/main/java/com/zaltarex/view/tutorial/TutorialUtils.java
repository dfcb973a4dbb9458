/*
 * Attaches a full-size TutorialView overlay either to an activity's window decor view or to a
 * given FrameLayout, then feeds it tutorial items and takes them away again. The first
 * addTutorialItem call with a non-null item creates the overlay, so removeTutorialItem and
 * clearTutorialItem do nothing before that. Items added with a tag are remembered so they can be
 * removed later by that tag. The nested builder fills in one TutorialItem through chained setters
 * and hands it back from build.
 */
package com.zaltarex.view.tutorial;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.zaltarex.view.tutorial.TutorialView.TutorialItem;

import java.util.HashMap;

public class TutorialUtils {
	/**
	 * Exactly one of activity and tutorialViewParent is set, by whichever constructor was used,
	 * and it decides where the overlay is added and removed.
	 */
	private Activity activity;
	private FrameLayout tutorialViewParent;
	
	private TutorialView tutorialView;
	/**
	 * Tag-to-item lookup used by removeTutorialItem; it is created on the first tagged add.
	 */
	private HashMap<Object, TutorialItem> items;
	
	
	public TutorialUtils(final Activity activity) {
		this.activity = activity;
	}
	
	public TutorialUtils(final FrameLayout tutorialViewParent) {
		this.tutorialViewParent = tutorialViewParent;
	}
	
	public void addTutorialItem(Object tag, TutorialItem item) {
		if (item != null) {
			if (tutorialView == null) {
				if (activity != null) {
					tutorialView = new TutorialView(activity);
					// MATCH_PARENT on both axes lets the overlay cover its whole parent, so its
					// dimming and touch blocking reach every view beneath it.
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					tutorialView.setLayoutParams(lp);
					((ViewGroup)activity.getWindow().getDecorView()).addView(tutorialView);
				} else if (tutorialViewParent != null) {
					tutorialView = new TutorialView(tutorialViewParent.getContext());
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					tutorialView.setLayoutParams(lp);
					tutorialViewParent.addView(tutorialView);
				} else {
					// Only reached when the chosen constructor was given null.
					throw new RuntimeException("The tutorialView has no place to add");
				}
				
			}
			// An untagged item is still drawn but cannot be removed by tag later. A repeated tag
			// replaces the map entry, so the earlier item stays on screen and can no longer be
			// reached through removeTutorialItem.
			if (tag != null) {
				if (items == null) {
					items = new HashMap<Object, TutorialView.TutorialItem>();
				}
				items.put(tag, item);
			}
			
			tutorialView.addTutorial(item);
		}
	}
	
	public void addTutorialItem(TutorialItem item) {
		addTutorialItem(null, item);
	}
	
	/**
	 * Detaches the overlay from the same parent it was added to; the overlay keeps its items and
	 * the tutorialView field keeps pointing at it.
	 */
	public void removeTutorial() {
		if (tutorialView != null) {
			if (activity != null) {
				((ViewGroup)activity.getWindow().getDecorView()).removeView(tutorialView);
			} else if (tutorialViewParent != null) {
				tutorialViewParent.removeView(tutorialView);
			}
		}
	}
	
	public void removeTutorialItem(Object tag) {
		if (tutorialView != null) {
			// A key that was never added does nothing.
			if (items != null && items.containsKey(tag)) {
				TutorialItem item = items.get(tag);
				tutorialView.removeTutorial(item);
			}
		}
	}
	
	public void clearTutorialItem() {
		if (tutorialView != null) {
			tutorialView.clearTutorial();
		}
	}
	
	/**
	 * Each setter writes straight into one TutorialItem, and build returns that same instance, so
	 * setters called after build still change the built item.
	 */
	public static class TutorialItemBuilder {
		private TutorialItem item;
		
		public TutorialItemBuilder() {
			 item = new TutorialItem();
		}
		
		private void ensureTutorialItemNotNull() {
			if (item == null) {
				item = new TutorialItem();
			}
		}
		
		public TutorialItemBuilder gravity(int gravity) {
			ensureTutorialItemNotNull();
			item.setGravity(gravity);
			return this;
		}
		
		public TutorialItemBuilder drawable(int resid) {
			ensureTutorialItemNotNull();
			item.setDrawable(resid);
			return this;
		}
		
		public TutorialItemBuilder clipShape(int clipShape) {
			ensureTutorialItemNotNull();
			item.setClipShape(clipShape);
			return this;
		}
		
		public TutorialItemBuilder offsetX(int offsetX) {
			ensureTutorialItemNotNull();
			item.setOffsetX(offsetX);
			return this;
		}
		
		public TutorialItemBuilder offsetY(int offsetY) {
			ensureTutorialItemNotNull();
			item.setOffsetY(offsetY);
			return this;
		}
		
		public TutorialItemBuilder anchor(View anchor) {
			ensureTutorialItemNotNull();
			item.setAnchor(anchor);
			return this;
		}
		
		public TutorialItemBuilder clipAnchor(boolean clipAnchor) {
			ensureTutorialItemNotNull();
			item.setClipAnchor(clipAnchor);
			return this;
		}
		
		public TutorialItemBuilder clips(View... views) {
			ensureTutorialItemNotNull();
			item.setClips(views);
			return this;
		}
		
		public TutorialItemBuilder clips(RectF... rectFs) {
			ensureTutorialItemNotNull();
			item.setClips(rectFs);
			return this;
		}
		
		public TutorialItemBuilder widthContainAnchorCount(float count) {
			ensureTutorialItemNotNull();
			item.setWidthContainAnchorCount(count);
			return this;
		}
		
		public TutorialItemBuilder heightContainAnchorCount(float count) {
			ensureTutorialItemNotNull();
			item.setHeightContainAnchorCount(count);
			return this;
		}
		
		public TutorialItemBuilder clipRectConverter(TutorialItem.ClipRectConverter clipRectConverter) {
			ensureTutorialItemNotNull();
			item.setClipRectConverter(clipRectConverter);
			return this;
		}
		
		public TutorialItemBuilder onClickListener(TutorialItem.OnClickListener onClickListener) {
			ensureTutorialItemNotNull();
			item.setOnClickListener(onClickListener);
			return this;
		}
		
		public TutorialItem build() {
			return item;
		}
	}
}
