/*
 * Horizontal bar divided into weighted colored segments, each with a centered label and a label at
 * its right boundary, plus a progress marker with a text above it. addItem builds the text layouts
 * for each ColorItem at the same index as the item. onDraw measures once, draws a white rounded
 * frame, fills the segments inside it and places the marker at currentProgress / maxProgress of
 * the usable width. startProgressAnimator moves the marker over time and rewrites its text on each
 * frame.
 */
package com.zaltarex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ColorBar extends View {

	/** 控件的高 */
	private float mHeight = 0;
	/** 控件的宽 */
	private float mWidth = 0;
	/** 进度文本 */
	private String progressString = "0";
	/** 进度文本大小 */
	private float progressTextSize = 14;
	/** 最大进度值 */
	private float maxProgress = 100;
	/** 当前进度值 */
	private float currentProgress = 35;
	/** 彩条边框的宽度 */
	private float borderLineWidth = 6;
	/** 动画 */
	private ValueAnimator animator;
	/**
	 * The frame and the two rounded end segments are built on the first draw from the size seen
	 * then, and reused afterwards.
	 */
	RectF borderRect;
	private RectF borderLeftRect;
	private RectF borderRightRect;

	private Layout progressText;
	/**
	 * Parallel to items: index i holds the layout of item i's text. addItem and clearItem keep the
	 * three lists in step.
	 */
	private ArrayList<Layout> itemLayouts;
	private ArrayList<Layout> itemEndLayouts;
	int paddingLeft;
	int paddingRight;
	/**
	 * Inset of the colored segments inside the white frame, so a 2dp white rim stays visible
	 * around them.
	 */
	private float borderWidth;

	private ArrayList<ColorItem> items;

	private TextPaint progressTp;
	private TextPaint itemWhiteTp;
	private Paint itemColorPaint;
	private Paint progressLinePaint;
	private Paint borderLinePaint;

	NumberFormat numberFormat;

	public ColorBar(Context context) {
		super(context);
		init();
	}

	public ColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Animates the marker from startProgressPos to endProgressPos. The text shows progressValue
	 * scaled by value / (end − start), plus unit. For example, with start 0, end 60 and
	 * progressValue 1000, the frame at value 30 shows "500" + unit. When end equals start, the
	 * marker position is updated but the text and the redraw are skipped.
	 */
	public void startProgressAnimator(float startProgressPos, float endProgressPos, float progressValue, String unit, long duration) {
		if (animator != null) {
			animator.cancel();
		}

		animator = ValueAnimator.ofFloat(startProgressPos, endProgressPos);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				currentProgress = value;
				if (numberFormat == null) {
					// Created on the first animation frame and kept. It formats with at most one
					// fraction digit.
					numberFormat = DecimalFormat.getIntegerInstance();
					numberFormat.setMaximumFractionDigits(1);
				}

				if (endProgressPos == startProgressPos)
					return;
				progressString = "" + numberFormat.format(progressValue * value / (endProgressPos - startProgressPos)) + unit;
				invalidate();
			}
		});
		animator.start();
	}

	public float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void init() {
		items = new ArrayList<ColorBar.ColorItem>();
		itemLayouts = new ArrayList<Layout>();
		itemEndLayouts = new ArrayList<Layout>();
		progressTp = new TextPaint();
		progressTp.setColor(Color.WHITE);
		progressTp.setAntiAlias(true);

		itemWhiteTp = new TextPaint();
		itemWhiteTp.setColor(Color.WHITE);
		itemWhiteTp.setAntiAlias(true);

		itemColorPaint = new Paint();
		itemColorPaint.setAntiAlias(true);

		progressLinePaint = new Paint();
		progressLinePaint.setColor(Color.WHITE);
		progressLinePaint.setStyle(Paint.Style.STROKE);
		progressLinePaint.setStrokeWidth(3);
		progressLinePaint.setAntiAlias(true);

		borderLinePaint = new Paint();
		borderLinePaint.setColor(Color.WHITE);
		borderLinePaint.setStyle(Paint.Style.STROKE);
		borderLinePaint.setStrokeWidth(borderLineWidth);
		borderLinePaint.setAntiAlias(true);

		borderWidth = (int) dp2px(2);
		paddingLeft = (int) dp2px(20);
		paddingRight = paddingLeft;
	}

	/**
	 * 制作一个Layout
	 * 
	 * @param text
	 * @param size
	 * @param tp
	 */
	private Layout makeLayout(String text, int size, TextPaint tp) {
		if (text == null)
			text = "";
		float textWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources().getDisplayMetrics());
		tp.setTextSize(textWidth);
		return new StaticLayout(text, tp, (int) (textWidth * (text.length() + 1)), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
	}

	public void clearItem() {
		items.clear();
		itemLayouts.clear();
		itemEndLayouts.clear();
	}

	public void addItem(ColorItem item) {
		items.add(item);
		itemLayouts.add(makeLayout(item.text, 12, itemWhiteTp));
		itemEndLayouts.add(makeLayout(item.endText, 12, itemWhiteTp));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mWidth == 0)
			mWidth = getWidth();
		if (mHeight == 0)
			mHeight = getHeight();
		// A radius of one sixth of the height makes the frame one third of the view's height,
		// vertically centered.
		float progressCircleRadiup = mHeight / 6;

		if (borderRect == null) {
			borderRect = new RectF(paddingLeft, (mHeight / 2 - progressCircleRadiup), mWidth - paddingRight, (mHeight / 2 + progressCircleRadiup));
		}

		itemColorPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(borderRect, progressCircleRadiup, progressCircleRadiup, itemColorPaint);

		int totleWeight = 0;
		for (ColorItem item : items) {
			totleWeight += item.weight;
		}
		float lastRight = paddingLeft;
		// The usable width is shared out by weight. For example, a width of 400 with 20 px padding
		// on each side leaves 360. Weights 1, 2 and 3 give 60 per weight, so the segments end at x
		// = 80, 200 and 380.
		float widthPerOneWeight = (mWidth - paddingLeft - paddingRight) / totleWeight;
		for (int i = 0; i < items.size(); i++) {
			ColorItem item = items.get(i);
			float left = lastRight;
			float right = left + item.weight * widthPerOneWeight;
			Layout layout = itemLayouts.get(i);
			Layout endLayout = itemEndLayouts.get(i);

			itemColorPaint.setColor(item.color);
			// The first segment is drawn as a rounded rect, then squared off on its right side by
			// a plain rect starting one radius in. The last segment mirrors this on the left.
			// Middle segments are plain rects.
			if (i == 0) {
				if (borderLeftRect == null)
					borderLeftRect = new RectF(paddingLeft + borderWidth, (mHeight / 2 - progressCircleRadiup + borderWidth), right,
							(mHeight / 2 + progressCircleRadiup - borderWidth));
				canvas.drawRoundRect(borderLeftRect, progressCircleRadiup - borderWidth, progressCircleRadiup - borderWidth, itemColorPaint);
				canvas.drawRect(left + progressCircleRadiup, (mHeight / 2 - progressCircleRadiup + borderWidth), right,
						(mHeight / 2 + progressCircleRadiup - borderWidth), itemColorPaint);
			} else if (i == items.size() - 1) {
				if (borderRightRect == null)
					borderRightRect = new RectF(left, (mHeight / 2 - progressCircleRadiup + borderWidth), mWidth - paddingRight - borderWidth,
							(mHeight / 2 + progressCircleRadiup - borderWidth));
				canvas.drawRoundRect(borderRightRect, progressCircleRadiup - borderWidth, progressCircleRadiup - borderWidth, itemColorPaint);
				canvas.drawRect(left, (mHeight / 2 - progressCircleRadiup + borderWidth), mWidth - paddingRight - borderWidth - progressCircleRadiup,
						(mHeight / 2 + progressCircleRadiup - borderWidth), itemColorPaint);
			} else {
				canvas.drawRect(left, (mHeight / 2 - progressCircleRadiup + borderWidth), right, (mHeight / 2 + progressCircleRadiup - borderWidth),
						itemColorPaint);
			}

			canvas.save();
			// Centers the item text both across its segment and vertically in the view.
			canvas.translate(right - ((right - left) / 2) - layout.getWidth() / 2, (mHeight / 2) - layout.getHeight() / 2);
			layout.draw(canvas);
			canvas.restore();

			canvas.save();
			// Centers the end text on the segment's right edge, along the bottom of the view.
			canvas.translate(right - endLayout.getWidth() / 2, mHeight - endLayout.getHeight());
			endLayout.draw(canvas);
			canvas.restore();
			lastRight = right;
		}

		// A value of -1 hides the marker. Otherwise, for example, 35 of 100 over 360 px gives
		// progressX = 126, so the line is drawn at x = 146.
		if (currentProgress != -1) {
			float progressX = (mWidth - paddingLeft - paddingRight) * currentProgress / maxProgress;
			// The layout is rebuilt on every draw, because the text changes during animation.
			progressText = makeLayout(progressString, (int) progressTextSize, progressTp);
			canvas.save();
			canvas.translate(paddingLeft + progressX - progressText.getWidth() / 2, 0);
			progressText.draw(canvas);
			canvas.restore();
			// The line runs from below the progress text to one text-height above the bottom,
			// leaving room for the end labels.
			canvas.drawLine(paddingLeft + progressX, progressText.getHeight(), paddingLeft + progressX, mHeight - progressText.getHeight(), progressLinePaint);
		}
	}

	public final String getProgressString() {
		return progressString;
	}

	/**
	 * No redraw is triggered here. The new text appears on the next draw.
	 */
	public final void setProgressString(String progressString) {
		this.progressString = progressString;
	}

	public final void setProgressTextSize(float progressTextSize) {
		this.progressTextSize = progressTextSize;
	}

	public final float getMaxProgress() {
		return maxProgress;
	}

	public final void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	public final float getCurrentProgress() {
		return currentProgress;
	}

	public final void setCurrentProgress(float currentProgress) {
		this.currentProgress = currentProgress;
		invalidate();
	}

	public static class ColorItem {
		private int color;
		private String text;
		private String endText;
		private int weight;

		/**
		 * Weight sets the segment's share of the width. text is drawn inside the segment, and
		 * endTect at its right boundary.
		 */
		public ColorItem(int color, int weight, String text, String endTect) {
			this.color = color;
			this.weight = weight;
			this.text = text;
			this.endText = endTect;
		}
	}
}
