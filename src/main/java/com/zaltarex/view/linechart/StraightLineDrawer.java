/*
 * Renders one data point of a line chart into a piece whose neighbours are the previous and next
 * points, so that side-by-side pieces join into a polyline. draw picks an orientation from the
 * rotation. draw1 lays the chart out horizontally inside a rotated canvas. draw2 lays it out
 * vertically by swapping the axes by hand on an unrotated canvas. Stroke width, point size, text
 * size, the two paints and the reusable Path objects are kept in fields and shared by both layouts
 * across calls. Each call sets the paint colour, style and width it needs before drawing.
 */
package com.zaltarex.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Region;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.zaltarex.view.linechart.LinePieceView.Drawer;
import com.zaltarex.view.linechart.LinePieceView.Point;

import java.text.NumberFormat;

/**
 * Stateful drawer: sizes are resolved on first use, and scratch paths and coordinates are reused.
 * One instance therefore keeps state from one draw call to the next.
 */
public class StraightLineDrawer implements Drawer {

	/**
	 * Reused paths, reset before each use. clipPath is rebuilt only when a point is drawn as a
	 * circle. In the icon branch, the circle left by an earlier call, if any, is still used as the
	 * clip.
	 */
	private Path path;
	private Path pointPath;
	private Path clipPath;

	// 单位数字和标签文字的大小
	private float textSize = 0;
	// 线条的宽度
	private float strokeWidth = 0;
	// 打点区域的大小
	private float pointSize = 0;
	// 打点是否是空心
	private boolean hollow = true;

	/**
	 * mPaint draws the lines, circles and separators, and its style, colour and width change on
	 * every call. mTextPaint draws the value and label text. nf formats numbers with at most one
	 * fraction digit, so 12.345 shows as "12.3" in the default locale.
	 */
	private Paint mPaint;
	private TextPaint mTextPaint;
	private NumberFormat nf;
	private Path pathText;

	public StraightLineDrawer() {
		// 线条画笔
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.STROKE);
		// 文字画笔
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Style.FILL);
		// 数字格式化工具
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
	}

	/**
	 * Any rotation that is not an even multiple of 90 goes to draw2. For example, 90 gives 1 % 2 =
	 * 1 and 45 gives 0.5. Rotations of 0, 180 and 360 give 0 and go to draw1.
	 */
	@Override
	public void draw(Context context, int width, int height, float rotation, Point front, Point self, Point back, Canvas canvas) {
		// 旋转90度的奇数倍时竖着画
		if ((rotation / 90f) % 2f != 0) {
			draw2(context, width, height, rotation, front, self, back, canvas);
		} else {
			draw1(context, width, height, rotation, front, self, back, canvas);
		}
	}

	/**
	 * Scratch coordinates for the point (x, y), the front neighbour (x1, y1) and the back
	 * neighbour (x2, y2). They hold only the values of the current call.
	 */
	private float x, y, x1, y1, x2, y2;

	/**
	 * Horizontal layout: value increases upwards, front sits one piece width to the right and back
	 * one width to the left. Everything is drawn between save/rotate and restore.
	 */
	private void draw1(Context context, int width, int height, float rotation, Point front, Point self, Point back, Canvas canvas) {
		if (strokeWidth == 0) {
			// Sizes are resolved from display metrics only while still 0, and are kept afterwards.
			// The stroke width is truncated to whole pixels, so 2dp at a density of 2.75 gives
			// 5.5, stored as 5.
			strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		}
		if (pointSize == 0) {
			pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}
		if (textSize == 0) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
		}
		mPaint.setStrokeWidth(strokeWidth);
		mTextPaint.setTextSize(textSize);
		// 一行文字的高度
		float textSpace = (mTextPaint.descent() - mTextPaint.ascent());
		// xBegin是点所在区域的缩放比例，预留出数字文字和底部文字的位置（5行文字的高度）
		float xBegin = (height - 5f * textSpace) / (float) height;

		canvas.save();
		canvas.rotate(rotation, width / 2, height / 2);
		// A point that is its own front and back has no neighbours, so no line is drawn. The point
		// and its text are centred instead.
		if (self == front && self == back) {
			// 如果只有一个点，把点画在中间
			if (self.pointIcon != null && pointSize > 0) {
				// 画点Icon
				self.pointIcon.setBounds((int) (width / 2 - pointSize / 2), (int) (height / 2 - pointSize / 2), (int) (width / 2 + pointSize / 2), (int) (height / 2 + pointSize / 2));
				self.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				// 画点，点是填充还是空心
				mPaint.setColor(self.pointColor);
				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				}
			}

			// 画数据游标上的提示文字
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String numText = nf.format(self.number);
			if (self.unit != null) {
				numText += self.unit;
			}
			float numTextWidth = mTextPaint.measureText(numText);
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(self.lineColor);
			
			// The baseline sits one text size above the centre, so the value text appears just
			// above the point.
			canvas.drawText(numText, width / 2 - numTextWidth / 2, height / 2 - textSize, mTextPaint);

			// 画底部文字
			if (!TextUtils.isEmpty(self.label)) {
				numTextWidth = mTextPaint.measureText(self.label);
				numText = self.label;
				float textHeight = mTextPaint.descent() - mTextPaint.ascent();
				mTextPaint.setColor(self.labelColor);
				// The label baseline sits half a text line above the bottom edge. The full-width
				// separator sits one line above that, at height minus 1.5 text heights.
				canvas.drawText(numText, width / 2 - numTextWidth / 2, height - textHeight / 2, mTextPaint);

				// 画底部文字上面的横线
				int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(dp1);
				canvas.drawLine(0, height - 1.5f * textHeight, width, height - 1.5f * textHeight, mPaint);
			}

			canvas.restore();
		} else {
			// The neighbours are placed a full width away, so the lines run off both edges and
			// meet the lines drawn by the adjacent pieces.
			x = width / 2;
			y = ((height - (height * (self.number - self.minNumber) / self.numberDistance)));
			x1 = x + width;
			y1 = ((height - (height * (front.number - front.minNumber) / front.numberDistance)));
			x2 = x - width;
			y2 = ((height - (height * (back.number - back.minNumber) / back.numberDistance)));
			// 得到xBegin位置的y点
			y = ((height - (height * (self.number - self.minNumber) / self.numberDistance))) * xBegin;
			// The value is mapped into the band between 2 and height-3 text lines. For example,
			// with height 500 and textSpace 50, xBegin is (500-250)/500 = 0.5. Then number ==
			// minNumber gives 500*0.5+100 = 350, and minNumber+numberDistance gives 100, leaving
			// 150 (3 lines) for the label below.
			y += textSpace * 2;
			y1 = ((height - (height * (front.number - front.minNumber) / front.numberDistance))) * xBegin;
			y1 += textSpace * 2;
			y2 = ((height - (height * (back.number - back.minNumber) / back.numberDistance))) * xBegin;
			y2 += textSpace * 2;
			// 画其它位置的点
			if (self.pointIcon != null && pointSize > 0) {
				// 画点Icon
				self.pointIcon.setBounds((int) (x - pointSize / 2), (int) (y - pointSize / 2), (int) (x + pointSize / 2), (int) (y + pointSize / 2));
				self.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				// 画点，点是填充还是空心
				mPaint.setColor(self.pointColor);
				if (pointPath == null) {
					pointPath = new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Path.Direction.CW);
				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				// 创建一段大圆路径用来区分下面的线条
				if (clipPath == null) {
					clipPath = new Path();
				}
				clipPath.reset();
				// A circle of twice the point radius is removed from the line drawing below, so
				// the line stops short of the point and leaves a gap around it.
				clipPath.addCircle(x, y, pointSize * 2, Path.Direction.CW);

			}
			// 与上一个点画线
			if (path == null) {
				path = new Path();
			} else {
				path.reset();
			}
			// The path always starts at the front position. When front is self, moveTo jumps to
			// the point without a segment. When back is self, the path ends there.
			path.moveTo(x1, y1);
			if (front != self) {
				path.lineTo(x, y);
			} else {
				path.moveTo(x, y);
			}
			// 与下一个点画线
			if (back != self) {
				path.lineTo(x2, y2);
			}
			// 用Path方式画折线
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);

			mPaint.setColor(self.lineColor);
			// 裁剪掉中心点下面的线
			canvas.save();
			if (clipPath != null) {
				// DIFFERENCE draws only outside clipPath. The extra save/restore keeps this clip
				// off the text drawn afterwards.
				canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			}
			canvas.drawPath(path, mPaint);
			canvas.restore();

			// 画数据游标上的提示文字
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String numText = nf.format(self.number);
			if (self.unit != null) {
				numText += self.unit;
			}
			float numTextWidth = mTextPaint.measureText(numText);
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(self.lineColor);
			// The value text is coloured with lineColor here, while draw2 uses pointColor.
			canvas.drawText(numText, x - numTextWidth / 2, y - textSize, mTextPaint);

			// 画底部文字
			if (!TextUtils.isEmpty(self.label)) {
				numTextWidth = mTextPaint.measureText(self.label);
				numText = self.label;
				float textHeight = mTextPaint.descent() - mTextPaint.ascent();
				mTextPaint.setColor(self.labelColor);
				canvas.drawText(numText, x - numTextWidth / 2, height - textHeight / 2, mTextPaint);

				// 画底部文字上面的横线
				int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(dp1);
				canvas.drawLine(0, height - 1.5f * textHeight, width, height - 1.5f * textHeight, mPaint);
			}

			// Undoes the save and rotate made at the start of draw1. Both branches restore exactly
			// once.
			canvas.restore();
		}
	}

	/**
	 * Vertical layout without canvas rotation: the value maps to x, decreasing to the right; front
	 * lies one height above and back one height below. The reserve is four text lines instead of
	 * five, all taken from the width.
	 */
	private void draw2(Context context, int width, int height, float rotation, Point front, Point self, Point back, Canvas canvas) {
		if (strokeWidth == 0) {
			strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		}
		if (pointSize == 0) {
			pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}
		if (textSize == 0) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
		}
		mPaint.setStrokeWidth(strokeWidth);
		mTextPaint.setTextSize(textSize);
		// 一行文字的高度
		float textSpace = (mTextPaint.descent() - mTextPaint.ascent());
		// xBegin是点所在区域的缩放比例，预留出数字文字和底部文字的位置（4行文字的高度）
		float xBegin = (width - 4f * textSpace) / (float) width;

		if (self == front && self == back) {
			// 如果只有一个点，把点画在中间
			if (self.pointIcon != null && pointSize > 0) {
				// 画点Icon
				self.pointIcon.setBounds((int) (width / 2 - pointSize / 2), (int) (height / 2 - pointSize / 2), (int) (width / 2 + pointSize / 2), (int) (height / 2 + pointSize / 2));
				self.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				// 画点，点是填充还是空心
				mPaint.setColor(self.pointColor);
				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawCircle(width / 2, height / 2, pointSize, mPaint);
				}
			}

			// 画数据游标上的提示文字
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String numText = nf.format(self.number);
			if (self.unit != null) {
				numText += self.unit;
			}
			float numTextWidth = mTextPaint.measureText(numText);
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			// 竖着画文字
			float textHeight = mTextPaint.descent() - mTextPaint.ascent();
			// The value text is placed one text height left of the centre. Its path runs bottom to
			// top, so the text reads rotated 90 degrees anticlockwise, centred on height/2.
			float x_Text = width / 2 - textHeight;
			float y_Text = height / 2 - numTextWidth / 2;
			if (pathText == null) {
				pathText = new Path();
			} else {
				pathText.reset();
			}
			pathText.moveTo(x_Text, y_Text + numTextWidth);
			pathText.lineTo(x_Text, y_Text);
			mTextPaint.setColor(self.pointColor);
			canvas.drawTextOnPath(numText, pathText, 0, 0, mTextPaint);

			// 画底部文字
			if (!TextUtils.isEmpty(self.label)) {
				numTextWidth = mTextPaint.measureText(self.label);
				numText = self.label;

				// 竖着画文字
				textHeight = mTextPaint.descent() - mTextPaint.ascent();
				// The label runs along the right edge, a quarter line inside, bottom to top. A
				// separator is drawn 1.2 text heights from the right edge across the full height.
				x_Text = width - textHeight / 4;
				y_Text = height / 2 + numTextWidth / 2;
				if (pathText == null) {
					pathText = new Path();
				} else {
					pathText.reset();
				}
				pathText.moveTo(x_Text, y_Text);
				pathText.lineTo(x_Text, y_Text - numTextWidth);
				mTextPaint.setColor(self.labelColor);
				canvas.drawTextOnPath(numText, pathText, 0, 0, mTextPaint);

				// 画底部文字旁边的竖线
				int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(dp1);
				canvas.drawLine(width - 1.2f * textHeight, 0, width - 1.2f * textHeight, height, mPaint);
			}
		} else {
			x = width - width * (self.number - self.minNumber) / self.numberDistance;
			y = height / 2;
			x1 = width - width * (front.number - front.minNumber) / front.numberDistance;
			y1 = height / 2 - height;
			x2 = width - width * (back.number - back.minNumber) / back.numberDistance;
			y2 = height / 2 + height;
			// 得到xBegin位置的x点
			x = (width - width * (self.number - self.minNumber) / self.numberDistance) * xBegin;
			// Same mapping as draw1, on x. With width 400 and textSpace 50, xBegin is 0.5.
			// minNumber maps to 200+100 = 300 and minNumber+numberDistance maps to 100, leaving
			// 100 on the right for the label column.
			x += textSpace * 2;
			x1 = (width - width * (front.number - front.minNumber) / front.numberDistance) * xBegin;
			x1 += textSpace * 2;
			x2 = (width - width * (back.number - back.minNumber) / back.numberDistance) * xBegin;
			x2 += textSpace * 2;
			// 画其它位置的点
			if (self.pointIcon != null && pointSize > 0) {
				// 画点Icon
				self.pointIcon.setBounds((int) (x - pointSize / 2), (int) (y - pointSize / 2), (int) (x + pointSize / 2), (int) (y + pointSize / 2));
				self.pointIcon.draw(canvas);
			} else if (pointSize > 0) {
				// 画点，点是填充还是空心
				mPaint.setColor(self.pointColor);
				if (pointPath == null) {
					pointPath = new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Path.Direction.CW);
				if (hollow) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				} else {
					mPaint.setStyle(Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				// 创建一段大圆路径用来区分下面的线条
				if (clipPath == null) {
					clipPath = new Path();
				}
				clipPath.reset();
				clipPath.addCircle(x, y, pointSize * 2, Path.Direction.CW);

			}
			// 与上一个点画线
			if (path == null) {
				path = new Path();
			} else {
				path.reset();
			}
			// Unlike draw1, the path starts at the front position only when front differs from
			// self. Otherwise it starts at the point itself.
			if (front != self) {
				path.moveTo(x1, y1);
				path.lineTo(x, y);
			} else {
				path.moveTo(x, y);
			}
			// 与下一个点画线
			if (back != self) {
				path.lineTo(x2, y2);
			}
			// 用Path方式画折线
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(self.lineColor);
			// 裁剪掉中心点下面的线
			canvas.save();
			if (clipPath != null) {
				canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			}
			canvas.drawPath(path, mPaint);
			canvas.restore();
			// 画数据游标上的提示文字
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String numText = nf.format(self.number);
			if (self.unit != null) {
				numText += self.unit;
			}
			float numTextWidth = mTextPaint.measureText(numText);
			if (textSize == 0) {
				textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}

			// 竖着画文字
			float textHeight = mTextPaint.descent() - mTextPaint.ascent();
			// The value text sits one text height left of the point, centred vertically on it,
			// reading bottom to top.
			float x_Text = x - textHeight;
			float y_Text = y - numTextWidth / 2;
			if (pathText == null) {
				pathText = new Path();
			} else {
				pathText.reset();
			}
			pathText.moveTo(x_Text, y_Text + numTextWidth);
			pathText.lineTo(x_Text, y_Text);
			mTextPaint.setColor(self.pointColor);
			canvas.drawTextOnPath(numText, pathText, 0, 0, mTextPaint);

			// 画底部文字
			if (!TextUtils.isEmpty(self.label)) {
				numTextWidth = mTextPaint.measureText(self.label);
				numText = self.label;

				// 竖着画文字
				textHeight = mTextPaint.descent() - mTextPaint.ascent();
				x_Text = width - textHeight / 4;
				y_Text = height / 2 + numTextWidth / 2;
				if (pathText == null) {
					pathText = new Path();
				} else {
					pathText.reset();
				}
				pathText.moveTo(x_Text, y_Text);
				pathText.lineTo(x_Text, y_Text - numTextWidth);
				mTextPaint.setColor(self.labelColor);
				canvas.drawTextOnPath(numText, pathText, 0, 0, mTextPaint);

				// 画底部文字旁边的竖线
				int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(dp1);
				canvas.drawLine(width - 1.2f * textHeight, 0, width - 1.2f * textHeight, height, mPaint);
			}
		}
	}

	/**
	 * Applies from the next draw onwards: true strokes the point circle, false fills it. Points
	 * drawn as icons are unaffected.
	 */
	@Override
	public void setHollow(boolean hollow) {
		this.hollow = hollow;
	}
}
