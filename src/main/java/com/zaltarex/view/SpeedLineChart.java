/*
 * Draws a list of values as a polyline across the view, with a filled dot on the last point.
 * calculateCoordinateY maps each value to a height using the minimum and maximum set from outside.
 * onDraw picks the spacing: up to screenSize points are placed in screenSize fixed slots, and more
 * points are squeezed to fit the width. The scrollable flag is read from layout attributes and
 * carried through saved instance state.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpeedLineChart extends View
{
	private static final String namespace = "http://www.zaltarex.cn";
	private Paint mPaint;
	private List<Point> mPointDatas;// 数据
	/**
	 * Read from the layout attribute "scrollable", defaulting to true; a view built from code
	 * alone keeps false.
	 */
	private boolean scrollable;// 是否可以滚动
	private int screenSize = 6;
	private Path mLinePath;
	private int mLineColor;// 线的颜色

	private float mPointRadius = 0;

	private float itemWidth = 0;

	private float lineStrokeWidth = 0;

	float minNumber = 0;// 最小值
	/**
	 * With the default maximum every value normalises to almost 0 and sits at the bottom, so
	 * callers need setMax. setMin and setMax only take effect at the next redraw.
	 */
	float maxNumber = Float.MAX_VALUE;// 最大值

	public SpeedLineChart(Context context)
	{
		super(context);
		mLineColor = Color.WHITE;
		init(null);
	}

	public SpeedLineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mLineColor = Color.WHITE;
		init(attrs);
	}

	public SpeedLineChart(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		mLineColor = Color.WHITE;
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{

		if (attrs != null)
		{
			scrollable = attrs.getAttributeBooleanValue(namespace, "scrollable", true);
		}

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);

		lineStrokeWidth = dp2px(2);
		mPointRadius = dp2px(4);
	}

	/**
	 * Appends to the current list. After setData that list is the caller's own, because setData
	 * keeps the reference. A null argument is ignored.
	 */
	public void addData(List<Point> datas)
	{
		if (datas != null)
		{
			if (mPointDatas == null)
			{
				mPointDatas = new ArrayList<Point>();
			}
			mPointDatas.addAll(datas);
			notifyDatasetChanged();
		}
	}

	public void setData(List<Point> datas)
	{
		if (datas != null)
		{
			mPointDatas = datas;
			notifyDatasetChanged();
		}
	}

	public void setMin(float min)
	{
		minNumber = min;
	}

	public void setMax(float max)
	{
		maxNumber = max;
	}

	private final float dp2px(int dip)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources()
				.getDisplayMetrics());
	}

	public void setScreenSize(int screenSize)
	{
		this.screenSize = screenSize;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mPointDatas == null || mPointDatas.size() == 0)
		{
			return;
		}

		if (mPointDatas.size() <= screenSize)
		{
			draw1(canvas);
		} else
		{
			draw2(canvas);
		}

	}

	public float calculateCoordinateY(Point self, float heightOfgraph, float offsetY, float extraHeight)
	{
		float coordinateY = 0;
		// offsetY is the point radius, and a 2*offsetY margin top and bottom keeps the dot inside
		// the view. Example: height 200, radius 10, min 0, max 100 and value 50 give an effective
		// height of 160 and y = 20 + 0.5 * 160 = 100. A value of 100 gives 20, and 0 gives 180.
		float effectiveHeight = heightOfgraph - (2 * 2 * offsetY);

		coordinateY = 2 * offsetY + (1 - ((self.getNumber() - minNumber) / (maxNumber - minNumber))) * effectiveHeight;

		// Values outside min..max would land off the view, so each is pinned near the edge it
		// crossed.
		if (coordinateY > getHeight())
		{
			coordinateY = getHeight() - (2 * offsetY);
		}
		if (coordinateY < 0)
		{
			coordinateY = 2 * offsetY;
		}

		return coordinateY;
	}

	public void notifyDatasetChanged()
	{
		if (mPointDatas != null && mPointDatas.size() > 0)
		{
			invalidate();
		}
	}

	private void draw1(Canvas canvas)
	{
		final int width = getWidth();
		final int height = getHeight();

		// Spacing reserves screenSize slots even when there are fewer points. For example, width
		// 310, radius 10 and screenSize 6 give 50 px steps, so 4 points stop at x 150.
		itemWidth = (width - mPointRadius) * 1.0f / (screenSize);

		if (mLinePath == null)
			mLinePath = new Path();
		else
			mLinePath.reset();

		int size = mPointDatas.size();
		float coordinateX = 0.0f;
		float coordinateY = 0.0f;
		Point pointData = mPointDatas.get(0);
		coordinateX = 0;
		coordinateY = calculateCoordinateY(pointData, height, mPointRadius, height * 0.5f);

		mLinePath.moveTo(coordinateX, coordinateY);

		// With a single point the loop never runs, so only a bare moveTo is stroked and no dot is
		// drawn.
		for (int i = 1; i < size; i++)
		{
			pointData = mPointDatas.get(i);
			coordinateX = (i) * itemWidth;
			coordinateY = calculateCoordinateY(pointData, height, mPointRadius, height * 0.5f);
			mLinePath.lineTo(coordinateX, coordinateY);
			if (i == size - 1)
			{
				mPaint.setStyle(Paint.Style.FILL);

				// The dot is drawn when the last point is reached, before the line, with whatever
				// color the paint still holds.
				canvas.drawCircle(coordinateX, coordinateY, mPointRadius, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mLineColor);
		mPaint.setStrokeWidth(lineStrokeWidth);
		canvas.save();
		canvas.drawPath(mLinePath, mPaint);
		canvas.restore();

	}

	private void draw2(Canvas canvas)
	{
		final int width = getWidth();
		final int height = getHeight();
		final int size = mPointDatas.size();

		// All points share the width: 12 points on a 310 px view with radius 10 give 25 px steps.
		itemWidth = (width - mPointRadius) * 1.0f / size;

		if (mLinePath == null)
			mLinePath = new Path();
		else
			mLinePath.reset();

		float x = 0.0f;
		float y = 0.0f;
		Point pointData = mPointDatas.get(0);
		x = 0;
		y = calculateCoordinateY(pointData, height, mPointRadius, height * 0.5f);

		mLinePath.moveTo(x, y);

		for (int i = 1; i < size; i++)
		{
			pointData = mPointDatas.get(i);
			x = i * itemWidth;

			y = calculateCoordinateY(pointData, height, mPointRadius, height * 0.5f);
			mLinePath.lineTo(x, y);

			if (i == size - 1)
			{
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, mPointRadius, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mLineColor);
		mPaint.setStrokeWidth(lineStrokeWidth);
		canvas.save();
		canvas.drawPath(mLinePath, mPaint);
		canvas.restore();

	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if (!(state instanceof SavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		scrollable = ss.scrollable;
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollable = scrollable;
		return ss;
	}

	static class SavedState extends BaseSavedState
	{
		boolean scrollable;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel in)
		{
			super(in);
			// Must read in the same order writeToParcel writes: the superclass state, then the
			// flag as 1 or 0.
			scrollable = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeInt(scrollable ? 1 : 0);
		}

		/**
		 * Android rebuilds saved state from a Parcel through this static CREATOR.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}

	public static interface Point
	{
		String getLabel();

		float getNumber();

		String getUnit();
	}
}
