/*
 * Draws one piece of a smoothed line chart: a single data point's marker, its formatted value, an
 * optional axis label with a divider, and the curve halves that join the point to its previous and
 * next neighbours. It implements LinePieceView.Drawer, and draw picks one of two layouts from the
 * rotation angle. draw1 rotates the canvas and puts the value axis vertical. draw2 keeps the
 * canvas unrotated, puts the value axis horizontal and writes text along vertical paths. Both
 * layouts share lazily sized paint settings, reusable Path objects and scratch coordinate fields,
 * so one instance draws one piece at a time.
 */
package com.zaltarex.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import java.text.NumberFormat;

public  class SmoothLineDrawer implements LinePieceView.Drawer {
		/**
		 * 曲线宽度
		 */
		private float strokeWidth=0;

		/**
		 * 点的尺寸
		 */
		private float pointSize=0;
		/**
		 * Chooses an outlined (true) or filled (false) point circle; it has no effect when the
		 * point has an icon.
		 */
		private boolean hollow=false;

		/**
		 * 曲线上点数值文字大小
		 */
		private float  textSize=0;
		/**
		 * Shared by point circles, curves and the divider line, so each use sets colour, style and
		 * width again before drawing.
		 */
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * 点信息笔触
         */
		private TextPaint mTextPaint;
		/**
		 * At most one fraction digit, in the default locale: 12.34 is shown as 12.3.
		 */
		private NumberFormat nf;

		public SmoothLineDrawer() {
			super();
			this.mPaint.setColor(0xffffffff);
			this.mPaint.setStyle(Paint.Style.STROKE);
			mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			mTextPaint.setColor(0xffffffff);
			mTextPaint.setStyle(Paint.Style.FILL);
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
		}

		@Override
		public void draw(Context context,int pw,int ph,float angle,LinePieceView.Point fnp,LinePieceView.Point np,LinePieceView.Point bnp, Canvas canvas) {
			// Float division: 0 and 180 give 0 and 2, so draw1; 90 and 270 give odd quotients, and
			// an angle such as 45 gives 0.5, which is nonzero too, so draw2.
			if(angle/90%2!=0){
				draw2(context,pw,ph,angle,fnp,np,bnp, canvas);
			}else{
				draw1(context,pw,ph,angle,fnp,np,bnp, canvas);
			}
		}

	/**
	 * Scratch coordinates for this point (x,y), the previous point (x1,y1) and the next point
	 * (x2,y2), overwritten on every call.
	 */
	float x,y,x1,y1,x2,y2;
	private Path pointPath;
	private Path pathText;

	/**
	 * Neighbours are placed one piece width to either side, so each curve half runs past this
	 * piece's edge; pieces drawn side by side with the same points meet on the same curve.
	 */
	private void draw1(Context context,int pw,int ph,float angle,LinePieceView.Point fnp,LinePieceView.Point np,LinePieceView.Point bnp, Canvas canvas){
		// Sizes are set on first use because a Context is needed to convert dp and sp.
		if(strokeWidth==0){
			strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,context.getResources().getDisplayMetrics());
		}
		if(pointSize==0){
			pointSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,context.getResources().getDisplayMetrics());
		}
		if(textSize==0){
			textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,context.getResources().getDisplayMetrics());
		}
		// Applied on every call because the label branch leaves a 1dp width on mPaint.
		mPaint.setStrokeWidth(strokeWidth);
        mTextPaint.setTextSize(textSize);
        float labelH = mTextPaint.descent() - mTextPaint.ascent();
		// Example: ph=400 and labelH=20 give fd=0.8, so the top of the range lands at y=40 and the
		// bottom at y=360, which keeps two label heights free at each end.
		float fd=(ph-4*labelH)/ph;//值的绘制顶端和底端都给2倍labelH高的距离
        canvas.save();
        // Rotation lets the same vertical layout serve every multiple of 180 degrees; each branch
        // below ends with the matching restore.
        canvas.rotate(angle, pw / 2, ph / 2);
		// Reference comparison: a point identical to both neighbours is drawn alone at the centre,
		// with no curve.
		if(np==fnp&&np==bnp){//当前点和左右点一样
			x=pw/2;
			y=ph/2;
			// The icon replaces the circle and is pointSize wide, while the circle's radius is
			// pointSize, so the circle is twice as wide.
			if(np.pointIcon!=null&&pointSize>0){
				np.pointIcon.setBounds((int)(x-pointSize/2),(int)(y-pointSize/2),(int)(x+pointSize/2),(int)(y+pointSize/2));
				np.pointIcon.draw(canvas);
			}else if(pointSize>0){
				mPaint.setColor(np.pointColor);
				if(hollow){
					mPaint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(pw/2, ph/2, pointSize, mPaint);
				}else{
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(pw/2, ph/2, pointSize, mPaint);
				}
			}
			if (nf==null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String valuelabel = nf.format(np.number);
			if (np.unit != null)
				valuelabel = valuelabel + np.unit;
				float valuelabelw = mTextPaint.measureText(valuelabel);
			if(textSize==0){
				textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(np.pointColor);
			// The value text is centred on x, with its baseline one text size above the point.
			canvas.drawText(valuelabel,x-valuelabelw/2,y-textSize,mTextPaint);

			if (!TextUtils.isEmpty(np.label)&&!TextUtils.isEmpty(np.label)) {
				valuelabelw = mTextPaint.measureText(np.label);
				labelH = mTextPaint.descent() - mTextPaint.ascent();
				mTextPaint.setColor(np.labelColor);
				// The label baseline sits half a label height above the bottom, and the divider at
				// ph-1.5*labelH separates it from the plot.
				canvas.drawText(np.label, pw / 2 - valuelabelw / 2,ph - labelH/2, mTextPaint);
				// This local width shadows the field only for the divider; the field is applied
				// again on the next call.
				int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,context.getResources().getDisplayMetrics());
				mPaint.setColor(np.labelColor);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
				canvas.drawLine(0, ph-labelH*1.5f , pw, ph-labelH*1.5f, mPaint);
			}
			canvas.restore();
		}else{
			x=pw/2;
			// number==minNumber gives y=ph (the bottom), and number==minNumber+numberDistance
			// gives y=0, before the fd band scaling.
			y=ph-ph*(np.number-np.minNumber)/np.numberDistance;
			// The previous point goes one piece to the right and the next point one piece to the
			// left.
			x1=x+pw;
			y1=ph-ph*(fnp.number-fnp.minNumber)/fnp.numberDistance;
			x2=x-pw;
			y2=ph-ph*(bnp.number-bnp.minNumber)/bnp.numberDistance;
			y=y*fd+2*labelH;
			y1=y1*fd+2*labelH;
			y2=y2*fd+2*labelH;
			if(np.pointIcon!=null&&pointSize>0){
				np.pointIcon.setBounds((int)(x-pointSize/2),(int)(y-pointSize/2),(int)(x+pointSize/2),(int)(y+pointSize/2));
				np.pointIcon.draw(canvas);
			}else if(pointSize>0){
				mPaint.setColor(np.pointColor);
				if(pointPath==null){
					pointPath= new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Path.Direction.CW);
				if(hollow){
					mPaint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				}else{
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				if(clipPath==null){
					clipPath= new Path();
				}
				clipPath.reset();
				// A ring twice the point radius, later subtracted from the clip, so the curve
				// stops short of the marker.
				clipPath.addCircle(x, y, pointSize*2, Path.Direction.CW);
			}
			if(path==null){
				path=new Path();
			}else{
				path.reset();
			}
			// Both control points use the midpoint x and take the y of one end each, so every half
			// leaves and enters its points horizontally and consecutive halves join without a
			// kink.
			float xc = (x1+ x) / 2;
			if(fnp!=np){
				path.moveTo(x1, y1);
			}
			if(fnp!=np){
				path.cubicTo(xc,y1, (xc), y, x, y);
			}

			xc = (x+ x2) / 2;
			// With no distinct previous point the path starts here; otherwise the first cubic
			// already ends at this point.
			if(fnp==np){
				path.moveTo(x, y);
			}
			if(bnp!=np){
				path.cubicTo(xc, y, (xc), y2, x2, y2);
			}

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(np.lineColor);
			// The save and restore limit the DIFFERENCE clip to the curve, so the text drawn
			// afterwards is not cut by the ring.
			canvas.save();
			if(clipPath!=null)
			canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			canvas.drawPath(path, mPaint);
			canvas.restore();

			if (nf==null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String valuelabel = nf.format(np.number);
			if (np.unit != null)
				valuelabel = valuelabel + np.unit;
			float valuelabelw = mTextPaint.measureText(valuelabel);
			if(textSize==0){
				textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,context.getResources().getDisplayMetrics());
			}
			mTextPaint.setColor(np.pointColor);
			canvas.drawText(valuelabel,x-valuelabelw/2,y-textSize,mTextPaint);
			if (!TextUtils.isEmpty(np.label)&&!TextUtils.isEmpty(np.label)) {
				valuelabelw = mTextPaint.measureText(np.label);
				labelH = mTextPaint.descent() - mTextPaint.ascent();
				mTextPaint.setColor(np.labelColor);
				canvas.drawText(np.label, x-valuelabelw/2,ph - labelH/2, mTextPaint);
				int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,context.getResources().getDisplayMetrics());
				mPaint.setColor(np.labelColor);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
				canvas.drawLine(0, ph-labelH*1.5f , pw, ph-labelH*1.5f, mPaint);
			}
			canvas.restore();
		}
	}

	private Path path;
	private Path clipPath;
	/**
	 * No canvas rotation here: the value axis is horizontal, the previous point sits one piece
	 * height above and the next one below, and text runs up vertical paths.
	 */
	private void draw2(Context context,int pw,int ph,float angle,LinePieceView.Point fnp,LinePieceView.Point np,LinePieceView.Point bnp, Canvas canvas){
		if(strokeWidth==0){
			strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,context.getResources().getDisplayMetrics());
		}
		if(pointSize==0){
			pointSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,context.getResources().getDisplayMetrics());
		}
		if(textSize==0){
			textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,context.getResources().getDisplayMetrics());
		}
		mPaint.setStrokeWidth(strokeWidth);
		mTextPaint.setTextSize(textSize);
		float labelH = mTextPaint.descent() - mTextPaint.ascent();
		// Example: pw=400 and labelH=20 give fd=0.75, so values map from x=40 to x=340, leaving
		// three label heights on the right for the label column.
		float fd=(pw-5*labelH)/pw;
		if(np==fnp&&np==bnp){//当前点和左右点一样
			x=pw/2;
			y=ph/2;
			if(np.pointIcon!=null&&pointSize>0){
				np.pointIcon.setBounds((int)(x-pointSize/2),(int)(y-pointSize/2),(int)(x+pointSize/2),(int)(y+pointSize/2));
				np.pointIcon.draw(canvas);
			}else if(pointSize>0){
				mPaint.setColor(np.pointColor);
				if(hollow){
					mPaint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(pw/2, ph/2, pointSize, mPaint);
				}else{
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(pw/2, ph/2, pointSize, mPaint);
				}
			}
			if (nf==null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String valuelabel = nf.format(np.number);
			if (np.unit != null)
				valuelabel = valuelabel + np.unit;
			float valuelabelw = mTextPaint.measureText(valuelabel);
			if(textSize==0){
				textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,context.getResources().getDisplayMetrics());
			}
			labelH = mTextPaint.descent() - mTextPaint.ascent();
			// The value path runs from y+w/2 up to y-w/2 at one label height left of the point, so
			// the text reads bottom to top, centred on y.
			float txt=x-labelH;
			float tyt=y-valuelabelw/2;
			if(pathText==null){
				pathText= new Path();
			}else{
				pathText.reset();
			}
			pathText.moveTo(txt, tyt+valuelabelw);
			pathText.lineTo(txt,tyt);
			mTextPaint.setColor(np.pointColor);
			canvas.drawTextOnPath(valuelabel, pathText,0,0,mTextPaint);
			if (!TextUtils.isEmpty(np.label)) {
				valuelabelw = mTextPaint.measureText(np.label);
				labelH = mTextPaint.descent() - mTextPaint.ascent();
				if(pathText==null){
					pathText= new Path();
				}else{
					pathText.reset();
				}
				// The label runs up a line a quarter label height inside the right edge, centred
				// on the piece height, and the divider sits at pw-1.2*labelH.
				pathText.moveTo(pw-labelH/4, ph/2+valuelabelw/2);
				pathText.lineTo(pw-labelH/4,ph/2-valuelabelw/2);
				mTextPaint.setColor(np.labelColor);
				canvas.drawTextOnPath(np.label, pathText,0,0,mTextPaint);

				int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,context.getResources().getDisplayMetrics());
				mPaint.setColor(np.labelColor);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
				canvas.drawLine(pw-labelH*1.2f, 0 , pw-labelH*1.2f, ph, mPaint);
			}
		}else{
			// Larger values sit further left: number==minNumber gives x=pw and the top of the
			// range gives x=0, before fd scaling.
			x=pw- pw*(np.number-np.minNumber)/np.numberDistance;
			y=ph/2;
			x1=pw- pw*(fnp.number-fnp.minNumber)/fnp.numberDistance;
			y1=y-ph;
			x2=pw- pw*(bnp.number-bnp.minNumber)/bnp.numberDistance;
			y2=y+ph;
			x=x*fd+2*labelH;
			x1=x1*fd+2*labelH;
			x2=x2*fd+2*labelH;
			if(np.pointIcon!=null&&pointSize>0){
				np.pointIcon.setBounds((int)(x-pointSize/2),(int)(y-pointSize/2),(int)(x+pointSize/2),(int)(y+pointSize/2));
				np.pointIcon.draw(canvas);
			}else if(pointSize>0){
				mPaint.setColor(np.pointColor);
				if(pointPath==null){
					pointPath= new Path();
				}
				pointPath.reset();
				pointPath.addCircle(x, y, pointSize, Path.Direction.CW);
				if(hollow){
					mPaint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(pointPath, mPaint);
				}else{
					clipPath=null;
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawPath(pointPath, mPaint);
				}
				if(clipPath==null){
					clipPath= new Path();
				}
				clipPath.reset();
				clipPath.addCircle(x, y, pointSize*2, Path.Direction.CW);
			}
			if(path==null){
				path=new Path();
			}else{
				path.reset();
			}
			// Both control points use the midpoint y, so every half leaves and enters its points
			// vertically and consecutive pieces join smoothly.
			float yc = (y1+ y) / 2;
			if(fnp!=np){
				path.moveTo(x1, y1);
				path.cubicTo(x1, yc, x, yc, x, y);
			}else{
				path.moveTo(x, y);
			}
			yc = (y+ y2) / 2;
			if(bnp!=np){
				path.cubicTo(x, yc, x2, yc, x2, y2);
			}

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(strokeWidth);
			mPaint.setColor(np.lineColor);
			canvas.save();
			if(clipPath!=null)
			canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			canvas.drawPath(path, mPaint);
			canvas.restore();

			if (nf==null) {
				nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
			}
			String valuelabel = nf.format(np.number);
			if (np.unit != null)
				valuelabel = valuelabel + np.unit;
			float valuelabelw = mTextPaint.measureText(valuelabel);
			if(textSize==0){
				textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,context.getResources().getDisplayMetrics());
			}
			labelH = mTextPaint.descent() - mTextPaint.ascent();
			float txt=x-labelH;
			float tyt=y-valuelabelw/2;
			if(pathText==null){
				pathText= new Path();
			}else{
				pathText.reset();
			}
			pathText.moveTo(txt, tyt+valuelabelw);
			pathText.lineTo(txt,tyt);
			mTextPaint.setColor(np.pointColor);
			canvas.drawTextOnPath(valuelabel, pathText,0,0,mTextPaint);

			if (!TextUtils.isEmpty(np.label)) {
				valuelabelw = mTextPaint.measureText(np.label);
				labelH = mTextPaint.descent() - mTextPaint.ascent();
				if(pathText==null){
					pathText= new Path();
				}else{
					pathText.reset();
				}
				pathText.moveTo(pw-labelH/4, ph/2+valuelabelw/2);
				pathText.lineTo(pw-labelH/4,ph/2-valuelabelw/2);
				mTextPaint.setColor(np.labelColor);
				canvas.drawTextOnPath(np.label, pathText,0,0,mTextPaint);
				int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,context.getResources().getDisplayMetrics());
				mPaint.setColor(np.labelColor);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
				canvas.drawLine(pw-labelH*1.2f, 0 , pw-labelH*1.2f, ph, mPaint);
			}
		}
}

		@Override
		public void setHollow(boolean hollow) {
			this.hollow=hollow;
		}
	}
