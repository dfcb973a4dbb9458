/*
 * An ImageView drawn as a disc. onDraw fills the largest circle centred in the view with the
 * colour given to setBackgroundColor, then draws the image clipped to that circle.
 * setBackgroundColor is overridden, so the colour never becomes the view's real background.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle: the largest centred circle of the view is filled with the
 * background colour and the image is clipped to it. setBackgroundColor sets that fill; nothing is
 * drawn outside the circle.
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private int mCircleColor = Color.TRANSPARENT;

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	/**
	 * The colour only feeds the circle fill; invalidate redraws with it.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mCircleColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 100 by 60 view the centre is (50, 30) and the radius 30, so the circle touches the
		// top and bottom and leaves bands at the sides.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		// A fully transparent colour, the default, skips the fill.
		if (Color.alpha(mCircleColor) != 0) {
			mPaint.setColor(mCircleColor);
			canvas.drawCircle(cx, cy, r, mPaint);
		}
		// The path is rebuilt on every draw, so a change of view size is picked up.
		mPath.reset();
		mPath.addCircle(cx, cy, r, Path.Direction.CW);
		// The clip is undone after the image, leaving later drawing unclipped.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
