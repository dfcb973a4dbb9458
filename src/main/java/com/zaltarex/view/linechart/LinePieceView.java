/*
 * Draws one slice of a chart line by handing its size, its list's rotation and three points
 * (previous, current, next) to a pluggable Drawer. The adapter sets the drawer, rotation and
 * hollow flag, then setPoint stores the points and requests a redraw.
 */
package com.zaltarex.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class LinePieceView extends View {
	
	private Point front;
	private Point self;
	private Point back;
	private Drawer drawer;
	private float rotation = 0;

	public LinePieceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LinePieceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinePieceView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
	}
	
	/**
	 * Only passed on to the drawer; this view is not rotated by it.
	 */
	public void setParentRotation(float rotation) {
		this.rotation = rotation;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ( drawer != null ) {
			drawer.draw(getContext(), getWidth(), getHeight(), rotation, front, self, back, canvas);
		}
	}
	
	public void setDrawer(Drawer drawer) {
		this.drawer = drawer;
	}
	
	/**
	 * Has no effect until a drawer is set, since the flag lives in the drawer.
	 */
	public void setHollow(boolean hollow) {
		if ( drawer != null ) {
			drawer.setHollow(hollow);
		}
	}
	
	//设置上一个（front）、当前（self）、下一个（back）数据
	public void setPoint(Point front, Point self, Point back) {
		// A missing neighbour is replaced by self, so with self set the drawer never gets a null
		// front or back.
		this.front = front == null ? self : front;
		this.back = back == null ? self : back;
		this.self = self;
		invalidate();
	}
	
	public static interface Drawer {
		public void draw(Context context, int measureWidth, int measureHeight, float rotation, 
				Point front, Point self, Point back, Canvas canvas);
		
		public void setHollow(boolean flag);
	}
	
	/**
	 * Data for one x position of one line; minNumber and numberDistance are the same for every
	 * point of a line in one batch and set the vertical scale.
	 */
	public static class Point {
		//最小number
		float minNumber;
		
		//当前numer
		float number;			
		
		//最小和最大的number相差多少，就是number跨度
		float numberDistance;

		//单位
		String unit;
		
		//文字说明
		String label;
		
		//点的图标
		Drawable pointIcon;
		
		//折线颜色
		int lineColor;
		
		//点的颜色
		int pointColor;
		
		//文字颜色
		int labelColor;

		/**
		 * Set by the adapter to the nearest later point with a number above 0, or to -1 and null
		 * when there is none.
		 */
		int nextValidPointPosition;
		
		Point nextValidPoint;
		
		int prevValidPointPosition;
		
		Point prevValidPoint;
		
		/**
		 * Index within its line, written by the adapter before drawing.
		 */
		int position;
		
		public Point(float minNumber, float number, float numberDistance, 
				String unit, String label, int lineColor, int pointColor, int labelColor, Drawable pointIcon) {
			this.minNumber = minNumber;
			this.number = number;
			this.numberDistance = numberDistance;
			this.unit = unit;
			this.label = label;
			this.pointIcon = pointIcon;
			
			this.lineColor = lineColor;
			this.pointColor = pointColor;
			this.labelColor = labelColor;
		}
	}
}
