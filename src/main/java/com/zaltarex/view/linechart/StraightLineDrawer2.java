/*
 * Draws one cell of a line chart: the point `self`, the line segments toward its neighbours
 * `front` and `back`, its value text and its label, all on a canvas one cell wide and one cell
 * high. `draw` loads the font once and then picks `draw1` when `rotation` is a multiple of 180
 * (the canvas is rotated and values run vertically) or `draw2` otherwise (values run horizontally
 * and text is laid along vertical paths). A `number` of 0 is treated as missing data, so the line
 * is carried across to the nearest valid points. Sizes, paints, paths and coordinates are kept in
 * fields and reused on every call.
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

/**
 * draw straight line
 * 
 *
 */
public class StraightLineDrawer2 implements Drawer{
	
	/**
	 * A size of 0 means not yet resolved; each draw method converts it from dp/sp once, using the
	 * Context it receives, and keeps it for later calls.
	 */
	private float textSize=0;
	private float strokeWidth=0;
	private float pointSize=0;
	private Paint mPaint;
	private TextPaint mTextPaint;
	private NumberFormat nf;
	/**
	 * Scratch coordinates for the current call. In `draw1`, `prev` lies one cell to the right and
	 * `next` one cell to the left; in `draw2`, `prev` is one cell above and `next` one cell below.
	 */
	private float x,y;
	private float nextx,nexty;
	private float prevx,prevy;
	/**
	 * The paths are allocated lazily and reset before each use, so repeated draws do not allocate.
	 */
	private Path path;
	/**
	 * Circle of radius 2*pointSize around the point, used with `Op.DIFFERENCE` so the line stops
	 * short of the point marker.
	 */
	private Path clipPath;
	private Path pointPath;
	private Path pathText;
	/**
	 * Chooses between a STROKE circle (true, the default) and a FILL circle for the point marker.
	 */
	private boolean hollow=true;
	
	public StraightLineDrawer2() {
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mTextPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Paint.Style.FILL);
		// At most one fraction digit and no grouping, so 1234.56 is formatted as "1234.6".
		nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);
	}
	
	

	/**
	 * The typeface is loaded here rather than in the constructor because the assets are only
	 * reachable through the Context passed to each draw.
	 */
	@Override
	public void draw(Context context, int width, int height, float rotation,
			Point front, Point self, Point back, Canvas canvas) {
		if(mTextPaint.getTypeface()==null){
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/square.ttf");
			mTextPaint.setTypeface(typeface);
		}
		// For 180, 180/90 = 2 and 2 % 2 = 0, so `draw1` runs. For 90 or 270 the remainder is 1, so
		// `draw2` runs. Any angle that is not a multiple of 180 leaves a nonzero remainder and
		// also goes to `draw2`.
		if(rotation/90%2!=0){
			draw2(context, width, height, rotation, front, self, back, canvas);
		}else{
			draw1(context, width, height, rotation, front, self, back, canvas);
		}
	}
	
	/**
	 * Draws with the canvas rotated about the cell centre. Values map to y, and neighbours sit a
	 * whole cell width to each side.
	 */
	private void draw1(Context context, int width, int height, float rotation,
			Point front, Point self, Point back, Canvas canvas){
		if(strokeWidth==0)strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		if(pointSize==0){ 
			pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}
		if(textSize==0)textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics());
		mPaint.setStrokeWidth(strokeWidth);
		mTextPaint.setTextSize(textSize);
		
		// `heightOffset` squeezes the value range into 2*labelHeight .. height-3*labelHeight. With
		// height 500 and labelHeight 20, the offset is 0.8: the maximum value maps to 0*0.8+40 =
		// 40 and the minimum to 500*0.8+40 = 440.
		float labelHeight = mTextPaint.descent()-mTextPaint.ascent();
		float heightOffset = (height-labelHeight*5)/height;
		
		// Every return in `draw1` is preceded by a `restore` that matches this `save`, so the
		// rotation never leaks to the caller.
		canvas.save();
		canvas.rotate(rotation, width/2, height/2);
		
		// A value of 0 means missing data. Only the label and a line between the surrounding valid
		// points are drawn.
		if(self.number==0){//缺职数据
			//label 0填充 不画点
			if(!TextUtils.isEmpty(self.label)){
				float labelWidth = mTextPaint.measureText(self.label);
				labelHeight = mTextPaint.descent()-mTextPaint.ascent();
				mTextPaint.setColor(self.labelColor);
				canvas.drawText(self.label, width/2-labelWidth/2, height-labelHeight/2, mTextPaint);
				int borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(borderWidth);
				// Divider line across the cell, just above the label, 1dp wide.
				canvas.drawLine(0, height-labelHeight*1.5f, width, height-labelHeight*1.5f, mPaint);
			}
						
			//缺职数据左右连线不合法  有空指针就不画
			if(self.nextValidPoint==null){
				canvas.restore();
				return;
			}
			if(self.prevValidPoint==null){
				canvas.restore();
				return;
			}
			
			// Position differences are in cells. With position 5 and a previous valid point at
			// position 3, `prevx` = width/2 + 2*width, which is two cells to the right.
			nextx = width/2-width*(self.nextValidPointPosition-self.position);
			nexty = height-height*(self.nextValidPoint.number-self.nextValidPoint.minNumber)/self.nextValidPoint.numberDistance;
			prevx= width/2+width*(self.position-self.prevValidPointPosition);
			prevy = height-height*(self.prevValidPoint.number-self.prevValidPoint.minNumber)/self.prevValidPoint.numberDistance;
			
			// The same scaling as `heightOffset`, so missing-data lines meet the points drawn by
			// neighbouring cells.
			prevy=prevy*heightOffset+labelHeight*2;
			nexty=nexty*heightOffset+labelHeight*2;
			
			if(path==null){
				path = new Path();
			}else{
				path.reset();
			}
			
			path.moveTo(prevx, prevy);
			path.lineTo(nextx, nexty);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(self.lineColor);
			canvas.save();
			canvas.drawPath(path,mPaint);
			canvas.restore();
			
			canvas.restore();
			return;
		}else{//不是缺职才画圆点和数值
			// A point that is both first and last is drawn alone at the cell centre, whatever its
			// value, with no line.
			if(self==front&&self==back){//头尾节点
				if(self.pointIcon!=null&&pointSize>0){//画图标
					// The icon is a square of side `pointSize`, while the circle below uses
					// `pointSize` as its radius.
					self.pointIcon.setBounds((int)(width/2-pointSize/2), (int)(height/2-pointSize/2), (int)(width/2+pointSize/2), (int)(height/2+pointSize/2));
					self.pointIcon.draw(canvas);
				}else if(pointSize>0){
					//draw point
					mPaint.setColor(self.pointColor);
					if(hollow){
						mPaint.setStyle(Style.STROKE);
						canvas.drawCircle(width/2,height/2,pointSize,mPaint);
					}else{
						mPaint.setStyle(Style.FILL);
						canvas.drawCircle(width/2,height/2,pointSize,mPaint);
					}
				}
				
				if(nf==null){
					nf=NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					nf.setGroupingUsed(false);
				}
				String numberText = nf.format(self.number);	
				if(self.unit!=null){
					numberText=numberText+self.unit;
				}
				float numberWidth = mTextPaint.measureText(numberText);
				if(textSize==0){
					textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
				}
				mTextPaint.setColor(self.lineColor);
				// The text baseline sits one text size above the centre, so the text does not
				// cover the point.
				canvas.drawText(numberText, width/2-numberWidth/2, height/2-textSize, mTextPaint);
				
				if(!TextUtils.isEmpty(self.label)){
					float labelWidth = mTextPaint.measureText(self.label);
					labelHeight = mTextPaint.descent()-mTextPaint.ascent();
					mTextPaint.setColor(self.labelColor);
					canvas.drawText(self.label, width/2-labelWidth/2, height-labelHeight/2, mTextPaint);
					int borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
					mPaint.setColor(self.labelColor);
					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(borderWidth);
					canvas.drawLine(0, height-labelHeight*1.5f, width, height-labelHeight*1.5f, mPaint);
				}
				
				canvas.restore();
				return;
			}//end 头尾节点
			
			// The value maps to y as height minus its fraction of `numberDistance` above
			// `minNumber`, using each point's own min and range.
			x = width/2;
			y = height-height*(self.number-self.minNumber)/self.numberDistance;
			prevx = x+width;
			prevy = height-height*(front.number-front.minNumber)/front.numberDistance;
			nextx = x-width;
			nexty = height-height*(back.number-back.minNumber)/back.numberDistance;
			
			y=y*heightOffset+labelHeight*2;
			prevy=prevy*heightOffset+labelHeight*2;
			nexty=nexty*heightOffset+labelHeight*2;
			
			//draw point
			if(self.pointIcon!=null&&pointSize>0){//画图标
				self.pointIcon.setBounds((int)(x-pointSize/2), (int)(y-pointSize/2), (int)(x+pointSize/2), (int)(y+pointSize/2));
				self.pointIcon.draw(canvas);
			}else if(pointSize>0){
				mPaint.setColor(self.pointColor);
				if(pointPath==null){
					pointPath = new Path();
				}
				pointPath.reset();
				// The clip circle is set only on the circle branch; the icon branch leaves
				// `clipPath` as it is.
				pointPath.addCircle(x, y, pointSize, Direction.CW);
				if(hollow){
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				}else{
					mPaint.setStyle(Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				//裁剪圆圈区域
				if(clipPath==null){
					clipPath = new Path();
				}
				clipPath.reset();
				clipPath.addCircle(x, y, (float)2*pointSize, Direction.CW);
			}
			
			//缺职数据连线
			if(back.number==0&&self.nextValidPoint!=null){//有数预备有数点但不合法
				nextx = width/2-width*(self.nextValidPointPosition-self.position);
				nexty = height-height*(self.nextValidPoint.number-self.nextValidPoint.minNumber)/self.nextValidPoint.numberDistance;
				nexty=nexty*heightOffset+labelHeight*2;
			}else if(back.number==0&&self.nextValidPoint==null){//0
				// (0,0) marks "no neighbour". Below, a zero in either coordinate suppresses that
				// segment.
				nextx = 0;
				nexty = 0;
			}
			
			if(front.number==0&&self.prevValidPoint!=null){//有数预备有数点但不合法
				prevx= width/2+width*(self.position-self.prevValidPointPosition);
				prevy = height-height*(self.prevValidPoint.number-self.prevValidPoint.minNumber)/self.prevValidPoint.numberDistance;
				prevy=prevy*heightOffset+labelHeight*2;
			}else if(front.number==0&&self.prevValidPoint==null){//0
				prevx=0;
				prevy=0;
			}
			
			
			//draw line
			if(path==null){
				path = new Path();
			}else{
				path.reset();
			}
			// The segment from `prev` ends at the point and the segment to `next` continues from
			// it, so the two halves form one polyline through (x, y).
			if(front!=self){
				if(prevx!=0&&prevy!=0){
					path.moveTo(prevx, prevy);//无数
					path.lineTo(x, y);
				}else{
					path.moveTo(x, y);//无数
				}
			}else{//首节点
				path.moveTo(x, y);
			}
			
			if(back!=self){
				if(nextx!=0&&nexty!=0){
					path.lineTo(nextx, nexty);//无数
				}
			}
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(self.lineColor);
			canvas.save();
			// The inner `save`/`restore` limits the clip to the line, so the text drawn after it
			// is not cut.
			if(clipPath!=null){
				canvas.clipPath(clipPath, Op.DIFFERENCE);
			}
			canvas.drawPath(path,mPaint);
			canvas.restore();
			
			if(nf==null){
				nf=NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
				nf.setGroupingUsed(false);
			}
			String numberText = nf.format(self.number);	
			if(self.unit!=null){
				numberText=numberText+self.unit;
			}
			float numberWidth = mTextPaint.measureText(numberText);
			if(textSize==0){
				textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(self.lineColor);
			// The value text is centred horizontally on the point with its baseline `textSize`
			// above it; it uses the line colour here, unlike `draw2`.
			canvas.drawText(numberText,x-numberWidth/2,y-textSize, mTextPaint);

			if(!TextUtils.isEmpty(self.label)){
				float labelWidth = mTextPaint.measureText(self.label);
				labelHeight = mTextPaint.descent()-mTextPaint.ascent();
				mTextPaint.setColor(self.labelColor);
				// The label is centred on x near the bottom edge, within the band reserved by
				// `heightOffset`.
				canvas.drawText(self.label, x-labelWidth/2, height-labelHeight/2, mTextPaint);
				int borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(borderWidth);
				canvas.drawLine(0, height-labelHeight*1.5f, width, height-labelHeight*1.5f, mPaint);
			}
			
			canvas.restore();
		}
	}

	/**
	 * Layout used for odd multiples of 90 (and other angles). The canvas is not rotated: values
	 * run along x, from high at the left to low at the right, and neighbours lie a whole cell
	 * height above and below.
	 */
	private void draw2(Context context, int width, int height, float rotation,
			Point front, Point self, Point back, Canvas canvas){
		if(strokeWidth==0)strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		if(pointSize==0){ 
			pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		}
		if(textSize==0)textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics());
		mPaint.setStrokeWidth(strokeWidth);
		mTextPaint.setTextSize(textSize);
		
		float labelHeight = mTextPaint.descent()-mTextPaint.ascent();
		// The range is reserved from the width: values map into 2*labelHeight ..
		// width-2*labelHeight. With width 300 and labelHeight 20, the offset is 220/300, so the
		// minimum maps to 260 and the maximum to 40.
		float heightOffset = (width-labelHeight*4)/width;
		if(self.number==0){//缺职数据
			//label 0填充 不画点
			if(!TextUtils.isEmpty(self.label)){
				float labelWidth = mTextPaint.measureText(self.label);
				labelHeight = mTextPaint.descent()-mTextPaint.ascent();
				if(pathText==null){
					pathText=new Path();
				}else{
					pathText.reset();
				}
				// The path runs from bottom to top, so `drawTextOnPath` lays the label reading
				// upward, centred vertically along the right edge.
				pathText.moveTo(width-labelHeight/4, height/2+labelWidth/2);
				pathText.lineTo(width-labelHeight/4, height/2-labelWidth/2);
				mTextPaint.setColor(self.labelColor);
				canvas.drawTextOnPath(self.label, pathText, 0, 0, mTextPaint);
				int borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(borderWidth);
				// Vertical divider between the label strip and the plot area.
				canvas.drawLine(width-labelHeight*1.2f, 0, width-labelHeight*1.2f, height, mPaint);
			}
						
			//缺职数据上下连线不合法  有空指针就不画
			if(self.nextValidPoint==null)return;
			if(self.prevValidPoint==null)return;
			
			// Mirrors `draw1` with the axes swapped: positions move along y in cell heights, and
			// values move along x.
			nextx = width-width*(self.nextValidPoint.number-self.nextValidPoint.minNumber)/self.nextValidPoint.numberDistance;
			nexty = height/2+height*(self.nextValidPointPosition-self.position);
			prevx= width-width*(self.prevValidPoint.number-self.prevValidPoint.minNumber)/self.prevValidPoint.numberDistance;
			prevy = height/2-height*(self.position-self.prevValidPointPosition);
			
			prevx=prevx*heightOffset+labelHeight*2;
			nextx=nextx*heightOffset+labelHeight*2;
			
			if(path==null){
				path = new Path();
			}else{
				path.reset();
			}
			
			path.moveTo(prevx, prevy);
			path.lineTo(nextx, nexty);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(self.lineColor);
			canvas.drawPath(path,mPaint);
			return;
		}else{//不是缺职才画圆点和数值
			if(self==front&&self==back){//头尾节点
				if(self.pointIcon!=null&&pointSize>0){//画图标
					self.pointIcon.setBounds((int)(width/2-pointSize/2), (int)(height/2-pointSize/2), (int)(width/2+pointSize/2), (int)(height/2+pointSize/2));
					self.pointIcon.draw(canvas);
				}else if(pointSize>0){
					//draw point
					mPaint.setColor(self.pointColor);
					if(hollow){
						mPaint.setStyle(Style.STROKE);
						canvas.drawCircle(width/2,height/2,pointSize,mPaint);
					}else{
						mPaint.setStyle(Style.FILL);
						canvas.drawCircle(width/2,height/2,pointSize,mPaint);
					}
				}
				
				if(nf==null){
					nf=NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					nf.setGroupingUsed(false);
				}
				String numberText = nf.format(self.number);	
				if(self.unit!=null){
					numberText=numberText+self.unit;
				}
				float numberWidth = mTextPaint.measureText(numberText);
				if(textSize==0){
					textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
				}
				labelHeight = mTextPaint.descent()-mTextPaint.ascent();
				// The value text goes one text height to the left of the centre, along an upward
				// path centred on the point.
				float x = width/2-labelHeight;
				float y = height/2-numberWidth/2;
				if(pathText==null){
					pathText=new Path();
				}else{
					pathText.reset();
				}
				pathText.moveTo(x, y+numberWidth);
				pathText.lineTo(x, y);
				mTextPaint.setColor(self.pointColor);
				canvas.drawTextOnPath(numberText, pathText, 0, 0, mTextPaint);
				
				if(!TextUtils.isEmpty(self.label)){
					float labelWidth = mTextPaint.measureText(self.label);
					labelHeight = mTextPaint.descent()-mTextPaint.ascent();
					if(pathText==null){
						pathText=new Path();
					}else{
						pathText.reset();
					}
					pathText.moveTo(width-labelHeight/4, height/2+labelWidth/2);
					pathText.lineTo(width-labelHeight/4, height/2-labelWidth/2);
					mTextPaint.setColor(self.labelColor);
					canvas.drawTextOnPath(self.label, pathText, 0, 0, mTextPaint);
					int borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
					mPaint.setColor(self.labelColor);
					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(borderWidth);
					canvas.drawLine(width-labelHeight*1.2f, 0, width-labelHeight*1.2f, height, mPaint);
				}

				return;
			}//end 头尾节点
			
			// `y` is fixed at the centre of the cell. `prevy` and `nexty` lie one full height
			// away, above and below.
			x = width-width*(self.number-self.minNumber)/self.numberDistance;
			y=height/2;
			prevx= width-width*(front.number-front.minNumber)/front.numberDistance;
			prevy = y-height;
			nextx = width-width*(back.number-back.minNumber)/back.numberDistance;
			nexty = y+height;

			// Only x-coordinates are scaled, because the reserved text band is horizontal in this
			// layout.
			x=x*heightOffset+labelHeight*2;
			prevx=prevx*heightOffset+labelHeight*2;
			nextx=nextx*heightOffset+labelHeight*2;
			
			//draw point
			if(self.pointIcon!=null&&pointSize>0){//画图标
				self.pointIcon.setBounds((int)(x-pointSize/2), (int)(y-pointSize/2), (int)(x+pointSize/2), (int)(y+pointSize/2));
				self.pointIcon.draw(canvas);
			}else if(pointSize>0){
				mPaint.setColor(self.pointColor);
				if(pointPath==null){
					pointPath = new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Direction.CW);
				if(hollow){
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				}else{
					mPaint.setStyle(Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				//裁剪圆圈区域
				if(clipPath==null){
					clipPath = new Path();
				}
				clipPath.reset();
				// As in `draw1`, the line is kept out of a circle twice the marker radius.
				clipPath.addCircle(x, y, (float)2*pointSize, Direction.CW);
			}
			
			//缺职数据连线
			if(back.number==0&&self.nextValidPoint!=null){//有数预备有数点但不合法
				nextx = width-width*(self.nextValidPoint.number-self.nextValidPoint.minNumber)/self.nextValidPoint.numberDistance;
				nexty = height/2+height*(self.nextValidPointPosition-self.position);
				nextx=nextx*heightOffset+labelHeight*2;
			}else if(back.number==0&&self.nextValidPoint==null){//0
				nextx = 0;
				nexty = 0;
			}
			
			if(front.number==0&&self.prevValidPoint!=null){//有数预备有数点但不合法
				prevx= width-width*(self.prevValidPoint.number-self.prevValidPoint.minNumber)/self.prevValidPoint.numberDistance;
				prevy = height/2-height*(self.position-self.prevValidPointPosition);
				prevx=prevx*heightOffset+labelHeight*2;
			}else if(front.number==0&&self.prevValidPoint==null){//0
				prevx=0;
				prevy=0;
			}
			
			//draw line
			if(path==null){
				path = new Path();
			}else{
				path.reset();
			}
			if(front!=self){
				if(prevx!=0&&prevy!=0){
					path.moveTo(prevx, prevy);//无数
					path.lineTo(x, y);
				}else{
					path.moveTo(x, y);//无数
				}
			}else{//首节点
				path.moveTo(x, y);
			}

			if(back!=self){
				if(nextx!=0&&nexty!=0){
					path.lineTo(nextx, nexty);//无数
				}
			}
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(self.lineColor);
			canvas.save();
			if(clipPath!=null){
				canvas.clipPath(clipPath, Op.DIFFERENCE);
			}
			canvas.drawPath(path,mPaint);
			canvas.restore();
			
			if(nf==null){
				nf=NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
				nf.setGroupingUsed(false);
			}
			String numberText = nf.format(self.number);	
			if(self.unit!=null){
				numberText=numberText+self.unit;
			}
			float numberWidth = mTextPaint.measureText(numberText);
			if(textSize==0){
				textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
			}
			labelHeight = mTextPaint.descent()-mTextPaint.ascent();
			// These locals shadow the x and y fields. The fields still hold the point, and the
			// locals give the start of the rotated value text.
			float x = this.x-labelHeight;
			float y = this.y-numberWidth/2;
			if(pathText==null){
				pathText=new Path();
			}else{
				pathText.reset();
			}
			// The text starts at `y+numberWidth` and runs up to `y`, which centres it vertically
			// on the point; it uses the point colour here.
			pathText.moveTo(x, y+numberWidth);
			pathText.lineTo(x, y);
			mTextPaint.setColor(self.pointColor);
			canvas.drawTextOnPath(numberText, pathText, 0, 0, mTextPaint);

			if(!TextUtils.isEmpty(self.label)){
				float labelWidth = mTextPaint.measureText(self.label);
				labelHeight = mTextPaint.descent()-mTextPaint.ascent();
				if(pathText==null){
					pathText=new Path();
				}else{
					pathText.reset();
				}
				// The label is placed at the right edge of the cell, centred vertically, the same
				// way as in the missing-data branch.
				pathText.moveTo(width-labelHeight/4, height/2+labelWidth/2);
				pathText.lineTo(width-labelHeight/4, height/2-labelWidth/2);
				mTextPaint.setColor(self.labelColor);
				canvas.drawTextOnPath(self.label, pathText, 0, 0, mTextPaint);
				int borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				mPaint.setColor(self.labelColor);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(borderWidth);
				canvas.drawLine(width-labelHeight*1.2f, 0, width-labelHeight*1.2f, height, mPaint);
			}
			
		}
	}


	@Override
	public void setHollow(boolean hollow) {
		this.hollow = hollow;
	}
}
