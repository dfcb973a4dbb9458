/*
 * Adapter that makes each x position of the chart one list item, holding one LinePieceView per
 * line. getView builds the item differently for a rotated AbsListView parent than for any other
 * parent, and rebuilds a recycled view whose line count no longer matches. setPoint then gives
 * each piece its point, its neighbours and the nearest points with a positive number. The points
 * list is shared with the caller, and setPoint writes position and neighbour fields into those
 * Point objects.
 */
package com.zaltarex.view.linechart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

class LinePieceAdapter extends BaseAdapter{
	private int lineStyle = LineChartUtil.LINE_STYLE_SMOOTH;
	/**
	 * Pixel width of one slice, the screen width divided by screenSize, e.g. 1080/6 = 180.
	 */
	private int width;
	/**
	 * Outer index is the line, inner index is the x position; every line is read using the first
	 * line's length.
	 */
	private List<ArrayList<LinePieceView.Point>> pointsArray;
	
	public LinePieceAdapter(Context context, int lineStyle, int screenSize) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		width = screenWidth / screenSize;
		this.lineStyle = lineStyle;
	}
	
	/**
	 * Keeps the caller's list itself, so later appends to it show on the next refresh.
	 */
	public void setLinePoint(List<ArrayList<LinePieceView.Point>> points) {
		pointsArray = points;
	}
	
	/**
	 * Appends each incoming line to the stored line of the same index and adds lines beyond the
	 * stored count.
	 */
	public void addLinePoint(List<ArrayList<LinePieceView.Point>> points) {
		if ( pointsArray == null ) {
			pointsArray = new ArrayList<ArrayList<LinePieceView.Point>>(points.size());
		}
		int size = points.size();
		int dsize = pointsArray.size();
		for( int i = 0 ; i < size ; i++ ) {
			if ( i < dsize ) {
				pointsArray.get(i).addAll(points.get(i));
			} else {
				pointsArray.add(points.get(i));
			}
		}
	}
	
	@Override
	public int getCount() {
		// The item count is the first line's point count, or 0 with no data.
		if ( pointsArray != null && pointsArray.size() > 0 ) {
			return pointsArray.get(0).size();
		}
		return 0;
	}
	
	private int getLineCount() {
		if ( pointsArray != null ) {
			return pointsArray.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A rotated AbsListView needs swapped item dimensions and a 90 degree rotation for the
		// drawer.
		if ( parent instanceof AbsListView ) {
			return createViewIfAbsListView(position, convertView, parent);
		}
		return createView(position, convertView, parent);
	}
	
	/**
	 * Builds items for a non-rotated parent: either one piece of slice width and full height, or a
	 * vertical stack with one piece per line, each drawn with rotation 180.
	 */
	private View createView(int position, View convertView, ViewGroup parent) {
		// A recycled view built for another line count is rebuilt.
		if ( convertView == null || (convertView instanceof LinearLayout ? ((LinearLayout)convertView).getChildCount() : 1) != getLineCount() ) {
			if ( getLineCount() == 1 ) {
				convertView = createLinePieceView(parent.getContext());
				android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
						width, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(lp);
				((LinePieceView)convertView).setParentRotation(180);
			} else if ( getLineCount() > 1 ) {
				convertView = new LinearLayout(parent.getContext());
				((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
				for( int i = 0 ; i < getLineCount() ; i++ ) {
					LinePieceView linePine = createLinePieceView(parent.getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							width, 0);
					// Height 0 with weight 1 splits the item height equally among the lines.
					lp.weight = 1;
					linePine.setLayoutParams(lp);
					linePine.setParentRotation(180);
					((LinearLayout)convertView).addView(linePine);
				}
			}
		}
		
		// Line i's point at this position goes to the i-th child piece.
		if ( getLineCount() == 1 ) {
			setPoint(position, (LinePieceView)convertView, pointsArray.get(0));
		} else if ( getLineCount() > 1 ) {
			for ( int i = 0 , size = ((LinearLayout)convertView).getChildCount(); 
					i < size; i++ ) {
				LinePieceView linePine = (LinePieceView)((LinearLayout)convertView).getChildAt(i);
				setPoint(position, linePine, pointsArray.get(i));
				convertView.invalidate();
			}
		}
		return convertView;
	}
	
	/**
	 * Builds items for a rotated list with width and height swapped. Each item is as wide as the
	 * list's parent is tall and as high as one slice, which reads on screen as slice width by full
	 * height.
	 */
	private View createViewIfAbsListView(int position, View convertView, ViewGroup parent) {
		if ( convertView == null || (convertView instanceof LinearLayout ? ((LinearLayout)convertView).getChildCount() : 1) != getLineCount() ) {
			if ( getLineCount() == 1 ) {
				convertView = createLinePieceView(parent.getContext());
				// Stays 0 when the list's parent is not a ViewGroup or has not been measured yet.
				int height = 0;
				ViewParent pp = parent.getParent();
				if ( pp instanceof ViewGroup ) {
					height = ((ViewGroup) pp).getMeasuredHeight();
				}
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						height, width);
				convertView.setLayoutParams(lp);
				((LinePieceView)convertView).setParentRotation(90);
			} else if ( getLineCount() > 1 ) {
				convertView = new LinearLayout(parent.getContext());
				int height = 0;
				ViewParent pp = parent.getParent();
				if ( pp instanceof ViewGroup ) {
					height = ((ViewGroup) pp).getMeasuredHeight();
				}
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						height, width);
				convertView.setLayoutParams(lp);
				((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
				// Pieces sit side by side in the item, which the rotation turns into lines stacked
				// on screen, each with an equal share from weight 1.
				for( int i = 0 ; i < getLineCount() ; i++ ) {
					LinePieceView linePine = createLinePieceView(parent.getContext());
					linePine.setParentRotation(90);

					LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
							0, width);
					linelp.weight = 1;
					linePine.setLayoutParams(linelp);
					((LinearLayout)convertView).addView(linePine);
				}
			}
		}
		
		if ( getLineCount() == 1 ) {
			setPoint(position, (LinePieceView)convertView, pointsArray.get(0));
		} else if ( getLineCount() > 1 ) {
			for ( int i = 0 , size = ((LinearLayout)convertView).getChildCount(); 
					i < size; i++ ) {
				LinePieceView linePine = (LinePieceView)((LinearLayout)convertView).getChildAt(i);
				setPoint(position, linePine, pointsArray.get(i));
				convertView.invalidate();
			}
		}
		return convertView;
	}
	
	/**
	 * Position 0 is drawn filled and every later position hollow. The branches differ only in
	 * which neighbours exist; a missing one is passed as null and LinePieceView replaces it with
	 * self. For a 3-point line, position 0 gets (null, p0, p1), 1 gets (p0, p1, p2) and 2 gets
	 * (p1, p2, null). Bounds use getCount, the first line's length.
	 */
	private void setPoint(int position, LinePieceView linePine, List<LinePieceView.Point> points ) {
		if ( position == 0 ) {
			linePine.setHollow(false);
		} else {
			linePine.setHollow(true);
		}
		
		if ( position - 1 >= 0 && position + 1 < getCount()) {
			LinePieceView.Point front = points.get(position - 1);
			front.position = position - 1;
			LinePieceView.Point self = points.get(position);
			self.position = position;
			bindNextValidPoint(position, self, points);
			bindPrevValidPoint(position, self, points);

			LinePieceView.Point back = points.get(position + 1);
			back.position = position + 1;
			linePine.setPoint(front, self, back);
		} else if ( position - 1 < 0 && position + 1 < getCount() ) {
			LinePieceView.Point front = null;
			LinePieceView.Point self = points.get(position);
			self.position = position;
			bindNextValidPoint(position, self, points);
			bindPrevValidPoint(position, self, points);
			LinePieceView.Point back = points.get(position + 1);
			back.position = position + 1;
			linePine.setPoint(front, self, back);
		} else if ( position - 1 >= 0 && position + 1 >= getCount() ) {
			LinePieceView.Point front = points.get(position - 1);
			front.position = position - 1;
			LinePieceView.Point self = points.get(position);
			self.position = position;
			bindNextValidPoint(position, self, points);
			bindPrevValidPoint(position, self, points);
			LinePieceView.Point back = null;
			linePine.setPoint(front, self, back);
		} else {
			LinePieceView.Point front = null;
			LinePieceView.Point self = points.get(position);
			self.position = position;
			bindNextValidPoint(position, self, points);
			bindPrevValidPoint(position, self, points);
			LinePieceView.Point back = null;
			linePine.setPoint(front, self, back);
		}
	}
	
	/**
	 * Each piece gets its own drawer instance, so the hollow flag is kept per piece.
	 */
	private LinePieceView createLinePieceView(Context context) {
		LinePieceView lineView = new LinePieceView(context);
		if ( lineStyle == LineChartUtil.LINE_STYLE_SMOOTH ) {
			lineView.setDrawer(new SmoothLineDrawer2());
		} else {
			lineView.setDrawer(new StraightLineDrawer2());
		}
		return lineView;
	}
	
	/**
	 * Finds the first later point whose number is above 0, so zero and negative values count as
	 * gaps. For example, numbers [5, 0, 0, 7] at position 0 give 3; with no such point it stores
	 * -1 and null.
	 */
	private void bindNextValidPoint(int position, LinePieceView.Point self, List<LinePieceView.Point> points) {
		for ( int i = position + 1 , size = points.size() ; i < size ; i++ ) {
			LinePieceView.Point point = points.get(i);
			if ( point.number > 0 ) {
				self.nextValidPointPosition = i;
				self.nextValidPoint = point;
				return ;
			}
		}
		self.nextValidPointPosition = -1;
		self.nextValidPoint = null;
	}
	
	/**
	 * Mirror of bindNextValidPoint, searching backwards down to index 0.
	 */
	private void bindPrevValidPoint(int position, LinePieceView.Point self, List<LinePieceView.Point> points) {
		for ( int i = position - 1 ; i >= 0 ; i-- ) {
			LinePieceView.Point point = points.get(i);
			if ( point.number > 0 ) {
				self.prevValidPointPosition = i;
				self.prevValidPoint = point;
				return ;
			}
		}
		self.prevValidPointPosition = -1;
		self.prevValidPoint = null;
	}
}
