/*
 * Draws one piece of a smoothed line chart per call: the piece's point, its value text, an
 * optional label with a separator rule, and the curve segments that join it to neighbouring
 * points. draw loads the typeface once and then picks a layout. Angles that are even multiples of
 * 90 go to draw1, which rotates the canvas about its centre and maps values to heights. Every
 * other angle goes to draw2, which maps values to horizontal positions and runs positions down the
 * view. Both share the paints, the reused Path objects and the sizes resolved on first use, and
 * both treat a point whose number is 0 as a gap bridged from its nearest valid neighbours.
 */
package com.zaltarex.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Region.Op;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.zaltarex.view.linechart.LinePieceView.Drawer;
import com.zaltarex.view.linechart.LinePieceView.Point;

import java.text.NumberFormat;

public class SmoothLineDrawer2 implements Drawer {
	/**
	 * Position of mid from the last call that computed it.
	 */
	float x, y;
	/**
	 * Canvas position of the front neighbour: draw1 puts it one width to the right of mid, and
	 * draw2 puts it one height above. It is set to 0,0 when the front is a gap with no earlier
	 * valid point.
	 */
	float prevx, prevy;
	/**
	 * Canvas position of the back neighbour: one width to the left in draw1, one height below in
	 * draw2. A 0 in either coordinate stops the outgoing segment from being drawn.
	 */
	float nextx, nexty;
	/**
	 * Shared by curves, points and separator rules, so each use sets its own style, colour and
	 * width first; an earlier use may have left FILL style or a 1dp stroke.
	 */
	private Paint mPaint;
	private TextPaint mTextPaint;
	/**
	 * Curve path, reused across calls and reset before each use rather than recreated.
	 */
	private Path path;
	/**
	 * pointPath holds the point circle. clipPath holds a circle of twice the point radius, cut out
	 * of the curve with Op.DIFFERENCE so the line stops short of the point.
	 */
	private Path pointPath,clipPath;
	/**
	 * Straight path along which draw2 writes rotated value and label text.
	 */
	private Path pathText;
	/**
	 * Zero means not resolved yet. The first draw1 or draw2 call converts it from sp using the
	 * display metrics and keeps it for later calls, so 11sp or 14sp depends on which method runs
	 * first.
	 */
	private float textSize = 0;
	/**
	 * Zero until first use, then 2dp truncated to whole pixels.
	 */
	private float strokeWidth = 0;
	/**
	 * Radius of the drawn point circle, and the side of the square a point icon is fitted into;
	 * zero until first use, then 4dp.
	 */
	private float pointSize = 0;
	/**
	 * When true, points are outlined with STROKE instead of filled.
	 */
	private boolean hollow = false;

	public SmoothLineDrawer2() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.STROKE);

		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Style.FILL);

		// At most one fraction digit in the default locale, so 3.14159 formats as 3.1; the later
		// null checks only recreate it if it has been cleared.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
	}

	private NumberFormat nf;

	@Override
	public void draw(Context context, int width, int height, float angles, Point front, Point mid, Point back, Canvas canvas) {

		// The typeface comes from the app assets and is loaded only on the first call, while the
		// text paint still has no typeface.
		if (mTextPaint.getTypeface() == null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/square.ttf");
			mTextPaint.setTypeface(tf);
		}

		// angles / 90 % 2 is zero only for even multiples of 90: 0 gives 0 and 180 gives 2 % 2 =
		// 0, so both go to draw1; 90 gives 1 and 45 gives 0.5, so both go to draw2.
		if (angles / 90 % 2 != 0) {
			draw2(context, width, height, angles, front, mid, back, canvas);
		} else {

			draw1(context, width, height, angles, front, mid, back, canvas);
		}

	}

	/**
	 * Covers three cases: a gap (mid.number 0), a lone point whose front and back are mid itself,
	 * and an ordinary point with neighbours. Every case ends with the restore that matches the
	 * rotate save.
	 */
	private void draw1(final Context context, final int width, final int height, final float angles, Point front, Point mid,
			Point back, final Canvas canvas) {

		if (strokeWidth == 0) {
			// The int cast truncates, so at density 2.625 the 5.25 pixels become 5.
			strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
					context.getResources().getDisplayMetrics());
		}

		if (pointSize == 0) {
			pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}

		if (textSize == 0) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics());
		}

		// Set again on every call because the separator rule below leaves mPaint at 1dp.
		mPaint.setStrokeWidth(strokeWidth);

		mTextPaint.setTextSize(textSize);
		float desc = mTextPaint.descent();
		float ascent = mTextPaint.ascent();

		// ratio is one text line height, descent minus the negative ascent.
		float ratio = desc - ascent;
		// Reserves two text lines at the top and two at the bottom. With height 400 and ratio 20,
		// chartHeight is 320 and chartRatio 0.8; the minimum value maps from y 400 to 400*0.8+40 =
		// 360 and the maximum from 0 to 40.
		float chartHeight = height - 4 * ratio;

		float chartRatio = chartHeight / height;

		canvas.save();
		// Rotates about the view centre so the vertical layout can be reused at 0 or 180 degrees.
		// The save is undone by the restore at the end of each branch.
		canvas.rotate(angles, width / 2, height / 2);
		// A gap draws no point and no value text. When both nearest valid points exist it draws
		// only the curve between them, and otherwise it draws nothing.
		if (mid.number == 0) {

			if (mid.nextValidPoint == null) {// 向右,point点不可显示
			} else if (mid.prevValidPoint == null) {// 向左，point不可显示
			} else {

				// For a gap at position 5 with valid points at 3 and 7 and width 100, nextx = 50 -
				// 200 = -150 and prevx = 50 + 200 = 250. Each step in position shifts both ends by
				// one width, so consecutive gap pieces compute the same curve offset in their own
				// coordinates.
				nextx = width / 2 - (mid.nextValidPointPosition - mid.position) * width;
				nexty = height - ((mid.nextValidPoint.number - mid.nextValidPoint.minNumber) * height / mid.nextValidPoint.numberDistance);

				prevx = width / 2 + (mid.position - mid.prevValidPointPosition) * width;
				prevy = height - ((mid.prevValidPoint.number - mid.prevValidPoint.minNumber) * height / mid.prevValidPoint.numberDistance);

				// Same compression into the chart band as the ordinary point values.
				prevy = prevy * chartRatio + 2 * ratio;
				nexty = nexty * chartRatio + 2 * ratio;

				if (path == null)
					path = new Path();
				else
					path.reset();

				float x2 = nextx;
				float y2 = nexty;
				float x1 = prevx;
				float y1 = prevy;
				// Both control points sit at the horizontal midpoint, one at the start height and
				// one at the end height, so the curve leaves and arrives level and bends
				// symmetrically between them.
				float wt = (x1 + x2) / 2;

				float x3 = wt;
				float y3 = y1;
				float x4 = wt;
				float y4 = y2;
				path.moveTo(x1, y1);
				path.cubicTo(x3, y3, x4, y4, x2, y2);

				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
				mPaint.setColor(mid.lineColor);

				canvas.save();
				canvas.drawPath(path, mPaint);
				canvas.restore();

				// The label is centred near the bottom edge, inside the two text lines reserved
				// there.
				if (!TextUtils.isEmpty(mid.label)) { //绘制label
					if (!TextUtils.isEmpty(mid.label)) {
						float textWidth = mTextPaint.measureText(mid.label);
						float textHeight = mTextPaint.descent() - mTextPaint.ascent();
						
						mTextPaint.setColor(mid.labelColor);
						canvas.drawText(mid.label, width / 2 - textWidth / 2, height-(textHeight/2), mTextPaint);
						
						//绘制分隔线
						int _1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
								context.getResources().getDisplayMetrics());
						
						this.mPaint.setColor(mid.labelColor);
						this.mPaint.setStyle(Style.STROKE);
						this.mPaint.setStrokeWidth(_1dp);
						// Separator rule one and a half text lines above the bottom, across the
						// full width, in the label colour.
						canvas.drawLine(0, height-1.5f*textHeight, width, height-1.5f*textHeight, this.mPaint);
					}
				}

			}
			canvas.restore();
		} else if (mid == front && mid == back) {

			// Lone point: there are no neighbours, so no curve is drawn, and the point sits at the
			// view centre instead of at its mapped value.
			if (mid.pointIcon != null && pointSize > 0) {
				// An icon fills a square pointSize wide, while the fallback circle has radius
				// pointSize and so is twice as wide.
				mid.pointIcon.setBounds((int) (width / 2 - pointSize / 2), (int) (height / 2 - pointSize / 2), (int) (width / 2 + pointSize / 2),
						(int) (height / 2 + pointSize / 2));
				mid.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				mPaint.setColor(mid.pointColor);
				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				}

			}

			//绘制当前点
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String data = nf.format(mid.number);

			if (mid.unit != null) {
				data += mid.unit;
			}

			float textWidth = mTextPaint.measureText(data);
			float textHeight = mTextPaint.descent() - mTextPaint.ascent();
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(mid.pointColor);
			// The value baseline sits textSize above the point centre, so the text clears the
			// circle.
			canvas.drawText(data, width / 2 - textWidth / 2, height / 2 - textSize, mTextPaint);

			if (!TextUtils.isEmpty(mid.label)) { //绘制label
				textWidth = mTextPaint.measureText(mid.label);
				textHeight = mTextPaint.descent() - mTextPaint.ascent();
				
				
				mTextPaint.setColor(mid.labelColor);
				canvas.drawText(mid.label, width / 2 - textWidth / 2, height-(textHeight/2), mTextPaint);
				
				//绘制分隔线
				int _1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						context.getResources().getDisplayMetrics());
				
				this.mPaint.setColor(mid.labelColor);
				this.mPaint.setStyle(Style.STROKE);
				this.mPaint.setStrokeWidth(_1dp);
				canvas.drawLine(0, height-1.5f*textHeight, width, height-1.5f*textHeight, this.mPaint);

			}
			
			canvas.restore();

		} else {

			// Ordinary point: mid sits at the horizontal centre and its height comes from its
			// value scaled into minNumber..minNumber+numberDistance.
			x = width / 2;
			y = height - (height * (mid.number - mid.minNumber) / mid.numberDistance);

			// The front neighbour is one width to the right and the back neighbour one width to
			// the left, at their own mapped heights.
			prevx = x + width;
			prevy = height - (height * (front.number - front.minNumber) / front.numberDistance);

			nextx = x - width;
			nexty = height - (height * (back.number - back.minNumber) / back.numberDistance);

			y = y * chartRatio + 2 * ratio;
			prevy = prevy * chartRatio + 2 * ratio;
			nexty = nexty * chartRatio + 2 * ratio;

			if (mid.pointIcon != null && pointSize > 0) {
				mid.pointIcon.setBounds((int) (x - pointSize / 2), (int) (y - pointSize / 2), (int) (x + pointSize / 2),
						(int) (y + pointSize / 2));
				mid.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				mPaint.setColor(mid.pointColor);
				if (pointPath == null) {
					pointPath = new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Direction.CW);

				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				
				
				//镂空点
				if(clipPath==null){
					clipPath=new Path();
				}
				clipPath.reset();
				clipPath.addCircle(x, y, pointSize*2, Direction.CW);
			}

			//动态取后面的点数据
			if (back.number == 0 && mid.nextValidPoint != null) {
				nextx = width / 2 - (mid.nextValidPointPosition - mid.position) * width;
				nexty = height - ((mid.nextValidPoint.number - mid.nextValidPoint.minNumber) * height / mid.nextValidPoint.numberDistance);

				nexty = nexty * chartRatio + 2 * ratio;
			} else if (back.number == 0 && mid.nextValidPoint == null) {
				nextx = 0;
				nexty = 0;
			}

			//动态取前面的点数据
			if (front.number == 0 && mid.prevValidPoint != null) {
				prevx = width / 2 + (mid.position - mid.prevValidPointPosition) * width;
				prevy = height - ((mid.prevValidPoint.number - mid.prevValidPoint.minNumber) * height / mid.prevValidPoint.numberDistance);

				prevy = prevy * chartRatio + 2 * ratio;
			} else if (front.number == 0 && mid.prevValidPoint == null) {
				prevx = 0;
				prevy = 0;
			}

			if (path == null)
				path = new Path();
			else
				path.reset();

			float x2 = x;
			float y2 = y;
			float x1 = prevx;
			float y1 = prevy;
			float wt = (x1 + x2) / 2;

			float x3 = wt;
			float y3 = y1;
			float x4 = wt;
			float y4 = y2;

			// The path starts at the point itself when mid is its own front or when the front is a
			// gap with nothing valid before it.
			if (front != mid && !(front.number == 0 && mid.prevValidPoint == null)) {
				path.moveTo(x1, y1);
				path.cubicTo(x3, y3, x4, y4, x2, y2);
			} else {
				path.moveTo(x2, y2);
			}

			x1 = x;
			y1 = y;
			x2 = nextx;
			y2 = nexty;
			wt = (x1 + x2) / 2;

			x3 = wt;
			y3 = y1;
			x4 = wt;
			y4 = y2;
			// The outgoing curve reuses the midpoint control scheme and is added only when back
			// differs from mid and the next position is not the 0 sentinel.
			if (back != mid && nextx != 0 && nexty != 0) {
				path.cubicTo(x3, y3, x4, y4, x2, y2);
			}

			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(mid.lineColor);

			canvas.save();
			// DIFFERENCE removes the point's surrounding circle from the drawable area, so the
			// curve ends short of the point.
			if(clipPath!=null){
				canvas.clipPath(clipPath, Op.DIFFERENCE);
			}
			canvas.drawPath(path, mPaint);
			canvas.restore();

			//绘制描述文字
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String data = nf.format(mid.number);

			if (mid.unit != null) {
				data += mid.unit;
			}

			float textWidth = mTextPaint.measureText(data);
			float textHeight = mTextPaint.descent() - mTextPaint.ascent();
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(mid.pointColor);
			// The value text is centred on the point with its baseline textSize above it.
			canvas.drawText(data, x - textWidth / 2, y - textSize, mTextPaint);
			
			if (!TextUtils.isEmpty(mid.label)) { //绘制label
				textWidth = mTextPaint.measureText(mid.label);
				textHeight = mTextPaint.descent() - mTextPaint.ascent();
				
				mTextPaint.setColor(mid.labelColor);
				canvas.drawText(mid.label, x - textWidth / 2, height-(textHeight/2), mTextPaint);
				
				//绘制分隔线
				int _1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						context.getResources().getDisplayMetrics());
				
				this.mPaint.setColor(mid.labelColor);
				this.mPaint.setStyle(Style.STROKE);
				this.mPaint.setStrokeWidth(_1dp);
				canvas.drawLine(0, height-1.5f*textHeight, width, height-1.5f*textHeight, this.mPaint);
			}
			
			// Matches the save taken before the rotate.
			canvas.restore();
		}

		
	}

	/**
	 * Uses no canvas rotation. Values map to x with the smallest value at the right, and positions
	 * run along y with the previous point above and the next below; text is written on vertical
	 * paths.
	 */
	private void draw2(final Context context, final int width, final int height, final float angles, Point front, Point mid,
			Point back, final Canvas canvas) {

		if (strokeWidth == 0) {
			strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
					context.getResources().getDisplayMetrics());
		}

		if (pointSize == 0) {
			pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}

		if (textSize == 0) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
		}

		mPaint.setStrokeWidth(strokeWidth);

		mTextPaint.setTextSize(textSize);
		float desc = mTextPaint.descent();
		float ascent = mTextPaint.ascent();

		float ratio = desc - ascent;
		// Reserves five text lines of width. With width 300 and ratio 20, chartHeight is 200 and
		// chartRatio 2/3, so the minimum maps from 300 to 240 and the maximum from 0 to 40; the
		// right strip holds the label and separator.
		float chartHeight = width - 5 * ratio;

		float chartRatio = chartHeight / width;

		if (mid.number == 0) {

			// A gap draws nothing unless both nearest valid points exist.
			if (mid.nextValidPoint == null || mid.prevValidPoint == null) {// 向左，point不可显示
			} else {

				nextx = width - ((mid.nextValidPoint.number - mid.nextValidPoint.minNumber) * width / mid.nextValidPoint.numberDistance);
				// The next valid point lies below, one height per position step; the previous one
				// lies above.
				nexty = height / 2 + (mid.nextValidPointPosition - mid.position) * height;

				prevx = width - ((mid.prevValidPoint.number - mid.prevValidPoint.minNumber) * width / mid.prevValidPoint.numberDistance);
				prevy = height / 2 - (mid.position - mid.prevValidPointPosition) * height;

				prevx = prevx * chartRatio + 2 * ratio;
				nextx = nextx * chartRatio + 2 * ratio;

				if (path == null)
					path = new Path();
				else
					path.reset();

				// The names are swapped here: the y locals hold canvas x and the x locals hold
				// canvas y, so moveTo(y1, x1) is (x, y) and wt is the vertical midpoint, making
				// the curve leave and arrive vertically.
				float y2 = nextx;
				float x2 = nexty;
				float y1 = prevx;
				float x1 = prevy;
				float wt = (x1 + x2) / 2;

				float y3 = y1;
				float x3 = wt;
				float y4 = y2;
				float x4 = wt;
				path.moveTo(y1, x1);
				path.cubicTo(y3, x3, y4, x4, y2, x2);

				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
				mPaint.setColor(mid.lineColor);

				canvas.save();
				canvas.drawPath(path, mPaint);
				canvas.restore();

				if (!TextUtils.isEmpty(mid.label)) {
					float textWidth = mTextPaint.measureText(mid.label);
					float textHeight = mTextPaint.descent() - mTextPaint.ascent();
					if (pathText == null) {
						pathText = new Path();
					} else {
						pathText.reset();
					}

					// The path runs upward along the right edge, a quarter text line in and
					// centred vertically, so the label reads bottom to top.
					pathText.moveTo(width - textHeight / 4, height / 2 + textWidth / 2);
					pathText.lineTo(width - textHeight / 4, height / 2 - textWidth / 2);

					mTextPaint.setColor(mid.labelColor);
					canvas.drawTextOnPath(mid.label, pathText, 0, 0, mTextPaint);
					
					//绘制分隔线
					int _1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
							context.getResources().getDisplayMetrics());
					
					this.mPaint.setColor(mid.labelColor);
					this.mPaint.setStyle(Style.STROKE);
					this.mPaint.setStrokeWidth(_1dp);
					// A vertical separator 1.2 text lines in from the right edge, between the
					// label and the chart band.
					canvas.drawLine(width -1.2f*textHeight, 0, width-1.2f*textHeight, height, this.mPaint);

				}
			}
		} else if (mid == front && mid == back) {

			// Lone point at the view centre, drawn the same way as in draw1.
			if (mid.pointIcon != null && pointSize > 0) {
				mid.pointIcon.setBounds((int) (width / 2 - pointSize / 2), (int) (height / 2 - pointSize / 2), (int) (width / 2 + pointSize / 2),
						(int) (height / 2 + pointSize / 2));
				mid.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				mPaint.setColor(mid.pointColor);
				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				}
			}

			//绘制当前点数值
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String data = nf.format(mid.number);

			if (mid.unit != null) {
				data += mid.unit;
			}

			float textWidth = mTextPaint.measureText(data);
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			float textHeight = mTextPaint.descent() - mTextPaint.ascent();

			// Puts the upward value text one text line to the left of the point and centres it
			// vertically on the point.
			float tx = width / 2 - textHeight;
			float ty = height / 2 - textWidth / 2;

			if (pathText == null) {
				pathText = new Path();
			} else {
				pathText.reset();
			}

			// Drawn from bottom to top so the string reads upward.
			pathText.moveTo(tx, ty + textWidth);
			pathText.lineTo(tx, ty);

			mTextPaint.setColor(mid.pointColor);
			canvas.drawTextOnPath(data, pathText, 0, 0, mTextPaint);

			if (!TextUtils.isEmpty(mid.label)) {
				textWidth = mTextPaint.measureText(mid.label);
				textHeight = mTextPaint.descent() - mTextPaint.ascent();
				if (pathText == null) {
					pathText = new Path();
				} else {
					pathText.reset();
				}

				pathText.moveTo(width - textHeight / 4, height / 2 + textWidth / 2);
				pathText.lineTo(width - textHeight / 4, height / 2 - textWidth / 2);

				mTextPaint.setColor(mid.labelColor);
				canvas.drawTextOnPath(mid.label, pathText, 0, 0, mTextPaint);
				//绘制分隔线
				int _1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						context.getResources().getDisplayMetrics());
				
				this.mPaint.setColor(mid.labelColor);
				this.mPaint.setStyle(Style.STROKE);
				this.mPaint.setStrokeWidth(_1dp);
				canvas.drawLine(width -1.2f*textHeight, 0, width-1.2f*textHeight, height, this.mPaint);

			}

		} else {

			// The value maps to x from the right edge and is then compressed into the band; the
			// point's y is always the vertical centre.
			x = width - ((mid.number - mid.minNumber) * width / mid.numberDistance);
			y = height / 2;

			// The front neighbour is one height above and the back one height below, at their own
			// mapped x values.
			prevx = width - ((front.number - front.minNumber) * width / front.numberDistance);
			prevy = y - height;

			nextx = width - ((back.number - back.minNumber) * width / back.numberDistance);
			nexty = y + height;

			x = x * chartRatio + 2 * ratio;
			prevx = prevx * chartRatio + 2 * ratio;
			nextx = nextx * chartRatio + 2 * ratio;

			if (mid.pointIcon != null && pointSize > 0) {
				mid.pointIcon.setBounds((int) (x - pointSize / 2), (int) (y - pointSize / 2), (int) (x + pointSize / 2),
						(int) (y + pointSize / 2));
				mid.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				mPaint.setColor(mid.pointColor);
				if (pointPath == null) {
					pointPath = new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Direction.CW);

				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				} else {
					clipPath=null;
					mPaint.setStyle(Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				
				//镂空点
				if(clipPath==null){
					clipPath=new Path();
				}
				clipPath.reset();
				clipPath.addCircle(x, y, pointSize*2, Direction.CW);
			}

			//动态取后面的点数据
			if (back.number == 0 && mid.nextValidPoint != null) {
				nextx = width - ((mid.nextValidPoint.number - mid.nextValidPoint.minNumber) * width / mid.nextValidPoint.numberDistance);
				nexty = height / 2 + (mid.nextValidPointPosition - mid.position) * height;

				nextx = nextx * chartRatio + 2 * ratio;
			} else if (back.number == 0 && mid.nextValidPoint == null) {
				nextx = 0;
				nexty = 0;
			}

			//动态取前面的点数据
			if (front.number == 0 && mid.prevValidPoint != null) {
				prevx = width - ((mid.prevValidPoint.number - mid.prevValidPoint.minNumber) * width / mid.prevValidPoint.numberDistance);
				prevy = height / 2 - (mid.position - mid.prevValidPointPosition) * height;

				prevx = prevx * chartRatio + 2 * ratio;
			} else if (front.number == 0 && mid.prevValidPoint == null) {
				prevx = 0;
				prevy = 0;
			}

			if (path == null)
				path = new Path();
			else
				path.reset();

			// Same swapped naming as in the gap case: the y locals are canvas x and the x locals
			// are canvas y.
			float y2 = x;
			float x2 = y;
			float y1 = prevx;
			float x1 = prevy;
			float wt = (x1 + x2) / 2;

			float y3 = y1;
			float x3 = wt;
			float y4 = y2;
			float x4 = wt;

			// The incoming curve is skipped under the same conditions as in draw1.
			if (front != mid && !(front.number == 0 && mid.prevValidPoint == null)) {
				path.moveTo(y1, x1);
				path.cubicTo(y3, x3, y4, x4, y2, x2);
			} else {
				path.moveTo(y2, x2);
			}

			y1 = x;
			x1 = y;
			y2 = nextx;
			x2 = nexty;
			wt = (x1 + x2) / 2;

			y3 = y1;
			x3 = wt;
			y4 = y2;
			x4 = wt;
			// The outgoing curve is added only when back differs from mid and the sentinel was not
			// set.
			if (back != mid && nextx != 0 && nexty != 0) {
				path.cubicTo(y3, x3, y4, x4, y2, x2);
			}

			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(mid.lineColor);

			canvas.save();
			if(clipPath!=null){
				canvas.clipPath(clipPath, Op.DIFFERENCE);
			}
			canvas.drawPath(path, mPaint);
			canvas.restore();

			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String data = nf.format(mid.number);

			if (mid.unit != null) {
				data += mid.unit;
			}

			float textWidth = mTextPaint.measureText(data);
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			float textHeight = mTextPaint.descent() - mTextPaint.ascent();

			// The value text sits one text line to the left of the point, reading upward and
			// centred on it.
			float tx = x - textHeight;
			float ty = y - textWidth / 2;

			if (pathText == null) {
				pathText = new Path();
			} else {
				pathText.reset();
			}

			pathText.moveTo(tx, ty + textWidth);
			pathText.lineTo(tx, ty);

			mTextPaint.setColor(mid.pointColor);
			canvas.drawTextOnPath(data, pathText, 0, 0, mTextPaint);

			if (!TextUtils.isEmpty(mid.label)) { //绘制label
				textWidth = mTextPaint.measureText(mid.label);
				textHeight = mTextPaint.descent() - mTextPaint.ascent();
				if (pathText == null) {
					pathText = new Path();
				} else {
					pathText.reset();
				}

				pathText.moveTo(width - textHeight / 4, height / 2 + textWidth / 2);
				pathText.lineTo(width - textHeight / 4, height / 2 - textWidth / 2);

				mTextPaint.setColor(mid.labelColor);
				canvas.drawTextOnPath(mid.label, pathText, 0, 0, mTextPaint);
				
				//绘制分隔线
				int _1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						context.getResources().getDisplayMetrics());
				
				this.mPaint.setColor(mid.labelColor);
				this.mPaint.setStyle(Style.STROKE);
				this.mPaint.setStrokeWidth(_1dp);
				canvas.drawLine(width -1.2f*textHeight, 0, width-1.2f*textHeight, height, this.mPaint);

			}

		}

	}
	
	/**
	 * Takes effect on the next draw; points drawn with an icon ignore it.
	 */
	@Override
	public void setHollow(boolean isHollow) {
		this.hollow = isHollow;
	}

}
