/*
 * Draws a calorie dial: an arc of tick marks around the view's center, the consumed value with its
 * label and unit, and the goal text beneath them. onDraw paints every tick of the arc in white,
 * then repaints the ticks up to the current progress fraction in the progress color, then draws
 * the text. setGoal and setKcal format their numbers into the displayed strings and recompute
 * progress as kcal divided by goal, while setProgress sets the fraction directly, clamped to 0..1.
 * Tick endpoints come from MathHelper's shared singleton, and each calcArcEndPointXY result is
 * read back through getPosX and getPosY.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltarex.sport.R;

import java.text.NumberFormat;

public class DialView extends View {
	
	private static final String KCAL="kcal";
	/**
	 * 2 dp converted to pixels once, in init.
	 */
	private float dp2;
	private double mTickSteps = 72;
	
	private Paint mTextPaint = null;
	private Paint mTickPaint = null;

	private String goal = "目标0 kcal";
	private float goalValue = 0;
	private String kcal = "0";
	private float kcalValue = 0;
	private String kcalLabel = "消耗热量";
	
	private float progress = 0;

	public DialView(Context context) {
		super(context);
		init();
	}

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		this.dp2 = this.dp2px(2);
		kcalLabel = getContext().getString(R.string.dial_label);
		if (mTickPaint == null) {
			mTickPaint = new Paint();
			mTickPaint.setStyle(Paint.Style.FILL);
			mTickPaint.setAntiAlias(true);
			mTickPaint.setColor(0xffffffff);
			mTickPaint.setStrokeCap(Paint.Cap.ROUND);
			mTickPaint.setStrokeWidth(dp2px(1));
		}
	}
	
	// 精确除法
	private float div(float v1, float v2) {
		return MathHelper.getInstance().div(v1, v2);
	}
		
	// 精确乘法
	private float mul(float v1, float v2) {
		return MathHelper.getInstance().mul(v1, v2);
	}
	
	// dp转px
	private float dp2px(int dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, getContext().getResources().getDisplayMetrics());
	}
	
	// sp转px
	private float sp2px(int spValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				spValue, getContext().getResources().getDisplayMetrics());
	}
	
	private void drawTicks(Canvas canvas,float precent,int color){
		int stopIndex;
		// At 1 or above, ticks 10 to 62 are drawn. Below that, the stop is 10 plus 52 * precent,
		// truncated, and at least 10. For example, 0.5 gives 36.
		if(precent>=1){
			stopIndex = 62;
		}else{
			stopIndex = 10 + (int) (52*precent);
		}
		if(stopIndex<10) stopIndex = 10;
		// 360 / 72 = 5 degrees per tick, so tick 10 is passed the angle 50 and tick 62 the angle
		// 310, both measured on the canvas after the 90-degree rotation.
		float stepsAngle = div(360 , Double.valueOf(mTickSteps).floatValue());
		final float cirX = this.getWidth() / 2.0f;
		final float cirY = this.getHeight() / 2.0f;
		float radius = this.getHeight() / 2.0f;
		float tickRadius = mul(radius , 0.82f);
		float startX;
		float startY;
		float angle;
		// Saving here and restoring at the end confines the rotation to this call, so the second
		// drawTicks and the text start from an unrotated canvas.
		canvas.save();
		// 旋转画布
		canvas.rotate(90, cirX, cirY);

		// With precent 0 the stop is 10, so tick 10 still takes the given color.
		for (int i  = 1; i <= mTickSteps; i++) {
			if (i >= 10) {// 前9个刻度不画
				if(i>stopIndex){
					break;
				}
				//内侧计算角度和坐标
				radius = this.getHeight() / 2.0f - 2 * dp2;
				// Each tick runs from a point 4 dp inside the view's half height to a point at
				// 0.82 of the half height.
				angle = (float)MathHelper.getInstance().add(0 , stepsAngle * i);
				MathHelper.getInstance().calcArcEndPointXY(cirX, cirY, radius, angle);
				// The inner point is read here, before the second calcArcEndPointXY call whose
				// result feeds drawLine.
				startX = MathHelper.getInstance().getPosX();
				startY = MathHelper.getInstance().getPosY();
				
				//外侧计算角度和坐标
				MathHelper.getInstance().calcArcEndPointXY(cirX, cirY, tickRadius, angle);
				//设置线条颜色
				mTickPaint.setColor(color);
				canvas.drawLine(startX, startY, 
						MathHelper.getInstance().getPosX(), 
						MathHelper.getInstance().getPosY(), 
						mTickPaint);
			}

		}
		canvas.restore();
	}
	
	private void drawGoalText(Canvas canvas) {
		// 设置画笔相关属性
		if (mTextPaint == null) {
			// Both text methods share mTextPaint, and each call sets its color and size, so the
			// order in which they are called does not matter.
			mTextPaint = new TextPaint();
		}
		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xffffd600);
		mTextPaint.setTextSize(sp2px(12));
		// 画设定卡路里文字
		float textWidth = mTextPaint.measureText(goal, 
				0, goal.length());
		
		float textHeight = mTextPaint.descent()
				-mTextPaint.ascent();
		// The baseline sits 1.5 line heights above the bottom edge.
		canvas.drawText(goal, 
			(this.getWidth() - textWidth) / 2, getHeight()-(int)(1.5f*textHeight), mTextPaint);
	}

	private void drawKcalText(Canvas canvas) {
		// 设置画笔相关属性
		if (mTextPaint == null) {
			mTextPaint = new TextPaint();
		}
		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xffffd600);
		mTextPaint.setTextSize(sp2px(30));
		// 画消耗卡路里数值
		float textWidth = mTextPaint.measureText(kcal, 
				0, kcal.length());
		
		float textHeight = mTextPaint.descent()
				-mTextPaint.ascent();
		// The value's baseline sits 3 dp below the vertical center.
		canvas.drawText(kcal, 
			(this.getWidth() - textWidth) / 2, (getHeight()+dp2px(6))/2, mTextPaint);
		
		mTextPaint.setColor(0xffffffff);
		mTextPaint.setTextSize(sp2px(12));
		// 画标签文字
		textWidth = mTextPaint.measureText(kcalLabel, 
				0, kcalLabel.length());
		
		textHeight = mTextPaint.descent()
				-mTextPaint.ascent();
		// The label's baseline sits two 12 sp line heights above the center; the unit's baseline
		// below sits 1.4 line heights below the center.
		canvas.drawText(kcalLabel, 
			(this.getWidth() - textWidth) / 2, (this.getHeight()-4.0f*textHeight)/2, mTextPaint);
		
		mTextPaint.setColor(0xffffffff);
		mTextPaint.setTextSize(sp2px(12));
		// 画单位文字
		textWidth = mTextPaint.measureText(KCAL, 
				0, KCAL.length());
		
		textHeight = mTextPaint.descent()
				-mTextPaint.ascent();
		canvas.drawText(KCAL, 
			(this.getWidth() - textWidth) / 2, (this.getHeight()+2.8f*textHeight)/2, mTextPaint);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 自定义部分开始
		//画底层刻度线
		drawTicks(canvas,1,0xFFFFFFFF);
		//画进度
		drawTicks(canvas,progress,0xFFFFD600);
		// 画设定卡路里文字
		drawGoalText(canvas);
		// 画消耗卡路里文字
		drawKcalText(canvas);
		// 自定义部分结束
	}

	public void setGoal(float goal) {
		// Uses the default locale with no fraction digits and no grouping, so 1234.6 shows as
		// 1235.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setGroupingUsed(false);
		
		goalValue = goal;
		this.goal = getContext().getString(R.string.dial_goal, nf.format(goalValue));
		
		// Progress is recomputed only when both values are positive, so a goal set before any kcal
		// value leaves progress unchanged.
		if(kcalValue>0&&goalValue>0){
			progress = kcalValue * 1.0f /goalValue;
		}
		
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		this.postInvalidate();
	}

	public void setKcal(float kcal) {
		NumberFormat nf = NumberFormat.getInstance();
		// Above 100 the value shows no decimals, and otherwise exactly one: 150.4 shows as 150 and
		// 52 as 52.0.
		if(kcal>100){
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(0);
		}else{
			nf.setMinimumFractionDigits(1);
			nf.setMaximumFractionDigits(1);
		}
		nf.setGroupingUsed(false);
		
		kcalValue = kcal;
		this.kcal = nf.format(kcal);
		
		if(goalValue>0){
			// Unlike setProgress, this ratio is not clamped: 300 kcal against a goal of 200 gives
			// 1.5, which drawTicks draws as a full arc.
			progress = kcalValue * 1.0f /goalValue;
		}
		
		this.postInvalidate();
	}
	
	public float getKcal() {
		return kcalValue;
	}

	public void setLabel(String label){
		// This replaces the label loaded from resources in init.
		this.kcalLabel = label;
		this.postInvalidate();
	}
	
	public void setProgress(float progress){
		if(progress<0){
			progress = 0;
		}else if(progress>1){
			progress = 1;
		}
		
		this.progress = progress;
		this.postInvalidate();
	}

}
