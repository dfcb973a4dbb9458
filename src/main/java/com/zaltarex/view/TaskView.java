/*
 * Draws a circular progress ring with a ball riding on its end, a top label, a large number and a
 * goal line, and can switch to an animated searching display. onDraw picks the drawing routine by
 * mode. Normal mode reads progress, or animProgress while the fill animation runs. Search mode
 * reads the start angle, alpha and icon index that animator callbacks write. setNumber and setGoal
 * both recompute progress as number over goal, and when progress leaves zero they start a one-off
 * 800 ms fill animation. startSearch and stopSearch flip the mode and own the AnimatorSet, which
 * is cancelled on detach and restarted on reattach while searching.
 */
package com.zaltarex.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltarex.sport.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TaskView extends View{

	public final static int MODE_NORMAL = 1;
	public final static int MODE_SEARCH = 2;
	
	private Paint circleLinePaint;// 圆的画笔
	private RectF rectf;// 圆弧的边框
	private TextPaint textPaint;// 文字画笔
	private Drawable icon;// 图标
	private Path textPath;// 路径画文字

	private float circleLineWidth;// 圆弧的宽度
	private float ballWidth;// 圆上小球的大小

    private int numberColor;// 数字的颜色
    private int cicleBackColor;// 圆的颜色
    private GradientDrawable linearDrawable;

    /**
     * Fraction of the goal reached; 1.0 draws a full circle, and useOffset in setNumber can make
     * it negative.
     */
    private float progress = 0f;// 百分比的值
    /**
     * -1 means no fill animation is running; any value of 0 or more overrides progress while
     * drawing.
     */
    private float animProgress = -1f;
    private String topLabelText = "今日消耗(大卡)";// 上面的标签
    private float numberValue = 0f;// 数字的值
    private String numberString = "0";// 数字的值
    private String goalString = "目标 0 大卡";// 下面的目标
    private float goalValue = 0f;// 目标

    private int mode = MODE_NORMAL;// 模式

	public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TaskView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Reads two theme attributes; the indices 0 and 1 follow the order of this array, and
		// recycle returns the pooled TypedArray.
		TypedArray mTypedArray = getContext().obtainStyledAttributes(new int[] { R.attr.numberColor, R.attr.darkDarkColor });
		numberColor = mTypedArray.getColor(0, getContext().getResources().getColor(R.color.number_color));
        cicleBackColor = mTypedArray.getColor(1, getContext().getResources().getColor(R.color.dark_dark_color));
        mTypedArray.recycle();
        circleLinePaint = new Paint();
        circleLinePaint.setAntiAlias(true);
        circleLinePaint.setColor(numberColor);
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		circleLineWidth = dp2px(1.5f);
		ballWidth = dp2px(30f);
		// One-pixel divider that fades from transparent white to opaque white and back, so its
		// ends blend into the background.
		linearDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0x00ffffff, 0xffffffff, 0xffffffff, 0x00ffffff });
	}

	/**
	 * Converts using display density, e.g. 30dp at density 3 gives 90px; sp2px also applies the
	 * user's font scale.
	 */
	float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	float sp2px(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mode == MODE_NORMAL){
			drawInNormalMode(canvas);
		}else{
			drawInSearchMode(canvas);
		}
	}
	
	/**
	 * 在正常模式下画图
	 */
	private void drawInNormalMode(Canvas canvas){
		int width = getWidth();
		int height = getHeight();
		// The shorter side is used so the circle fits a non-square view.
		int tmpW = width > height ? height : width;
		float centerX = width / 2;
		float centerY = height / 2;
		float radius = (tmpW - ballWidth - circleLineWidth) / 2f;

		// 画背景圆
		circleLinePaint.setStyle(Style.STROKE);
		circleLinePaint.setStrokeWidth(circleLineWidth);
		circleLinePaint.setColor(cicleBackColor);
		canvas.drawCircle(width / 2, height / 2, radius, circleLinePaint);
		if (rectf == null){
			rectf = new RectF();
		}
		// The arc's oval is the same square as the background circle so the coloured arc lies
		// exactly on it.
		rectf.left = width / 2 - (tmpW - ballWidth - circleLineWidth) / 2f;
		rectf.top = height / 2 - (tmpW - ballWidth - circleLineWidth) / 2f;
		rectf.right = width / 2 + (tmpW - ballWidth - circleLineWidth) / 2f;
		rectf.bottom = height / 2 + (tmpW - ballWidth - circleLineWidth) / 2f;
		float sweepAngle = progress * 360f;// 计算百分比角度
		if(animProgress >= 0){
			sweepAngle = animProgress * 360f;// 计算百分比角度
		}
		circleLinePaint.setColor(numberColor);
		// Angle 90 is six o'clock, because Android measures angles clockwise from three o'clock.
		canvas.drawArc(rectf, 90, sweepAngle, false, circleLinePaint);
		
		// Converts the sweep to radians and places the ball at the arc's end: at 0 it sits at
		// (centerX, centerY + radius), the bottom, and at 90 at (centerX - radius, centerY), the
		// left, following the clockwise arc.
		double hudu = sweepAngle / 180f * 3.1415926;// 计算珠子所在的位置
		double sidea = radius * Math.sin(hudu);
		double sideb = radius * Math.cos(hudu);
		double ballX = centerX - sidea;
		double ballY = centerY + sideb;
		circleLinePaint.setStyle(Style.FILL);
		canvas.drawCircle((float) ballX, (float) ballY, ballWidth / 2f, circleLinePaint);
		if(icon != null){
			// Half-side ballWidth / 3.2 makes the icon a square 62.5% of the ball's diameter,
			// centred on the ball.
			icon.setBounds((int)(ballX - ballWidth / 3.2f), (int)(ballY - ballWidth / 3.2f), (int)(ballWidth / 3.2f + ballX), (int)(ballWidth / 3.2f + ballY));
			canvas.save();
			icon.draw(canvas);
			canvas.restore();
		}
		
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(sp2px(12f));
		textPaint.setColor(0xffffffff);
		float textTipWidth = textPaint.measureText(topLabelText);
		if(textPath == null){
			textPath = new Path();
		}
		textPath.reset();
		// Text is drawn along a horizontal path as long as its measured width, which centres it on
		// centerX; the path's y is the baseline.
		textPath.moveTo(centerX - textTipWidth / 2f, centerY - radius / 2f);
		textPath.lineTo(textTipWidth / 2f + centerX, centerY - radius / 2f);
		canvas.drawTextOnPath(topLabelText, textPath, 0.0F, 0.0F, textPaint);
		
		textPaint.setTextSize(sp2px(40f));
		textPaint.setColor(numberColor);
		float numberStringWidth = textPaint.measureText(numberString);
		textPath.reset();
		// Baselines go top to bottom: the label at radius/2 above centre, the number at radius/10
		// below, the divider at radius/3 and the goal at radius/1.7.
		textPath.moveTo(centerX - numberStringWidth / 2f, centerY + radius /10f);
		textPath.lineTo(numberStringWidth / 2f + centerX, centerY + radius /10f);
		canvas.drawTextOnPath(numberString, textPath, 0.0F, 0.0F, textPaint);

		// Divider spans three quarters of the radius on each side of centre and is one pixel tall.
		linearDrawable.setBounds((int)(centerX - radius / 4f * 3f), (int) (centerY + radius / 3),
				(int) (centerX + radius/ 4f * 3f), (int)(centerY + radius / 3 + 1f));
		linearDrawable.draw(canvas);
		
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(sp2px(12f));
		textPaint.setColor(0xffffffff);
		float goalWidth = textPaint.measureText(goalString);
		textPath.reset();
		textPath.moveTo(centerX - goalWidth / 2f, centerY +radius / 1.7f);
		textPath.lineTo(goalWidth / 2f + centerX, centerY + radius /1.7f);
		canvas.drawTextOnPath(goalString, textPath, 0.0F, 0.0F, textPaint);
	}
	
	/**
	 * Search-mode state, written by animator callbacks and read by drawInSearchMode.
	 */
	private AnimatorSet searchAnimator;
	private float ssweepAngle;
	private float sstartAngle;
	private float ssweepAngleTemp;
	private float sstartAngleTemp;
	private int ssweepRepeatCount = 0;
	private int sstartRepeatCount = 0;
	private ArrayList<Drawable> drawables;
	/**
	 * alpha is the icon opacity (0–255); alphaCount counts passes of the alpha animator and
	 * selects the icon.
	 */
	private int alpha = 0;
	private int alphaCount = 0;
	private String searchingText = "正在搜索设备";
	
	/**
	 * 在搜索模式下画图
	 */
	private void drawInSearchMode(Canvas canvas){
		int width = getWidth();
		int height = getHeight();
		int tmpW = width > height ? height : width;
		float radius = (tmpW - ballWidth - circleLineWidth) / 2f;

		// 画背景圆
		circleLinePaint.setStyle(Style.STROKE);
		circleLinePaint.setStrokeWidth(circleLineWidth);
		circleLinePaint.setColor(cicleBackColor);
		canvas.drawCircle(width / 2, height / 2, radius, circleLinePaint);
		if (rectf == null){
			rectf = new RectF();
		}
		rectf.left = width / 2 - (tmpW - ballWidth - circleLineWidth) / 2f;
		rectf.top = height / 2 - (tmpW - ballWidth - circleLineWidth) / 2f;
		rectf.right = width / 2 + (tmpW - ballWidth - circleLineWidth) / 2f;
		rectf.bottom = height / 2 + (tmpW - ballWidth - circleLineWidth) / 2f;
		circleLinePaint.setColor(numberColor);
		// Draws the ring segment at the animated start angle with a sweep of ssweepAngle.
		canvas.drawArc(rectf, sstartAngle, ssweepAngle, false, circleLinePaint);
		
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(sp2px(12f));
		textPaint.setColor(0xffffffff);
		float textTipWidth = textPaint.measureText(searchingText);
		if(textPath == null){
			textPath = new Path();
		}
		textPath.reset();
		// The text baseline sits a tenth of the view height below centre; the icon below is
		// positioned relative to the same line.
		textPath.moveTo(width / 2 - (textTipWidth) / 2f, height / 2 + (height) /10);
		textPath.lineTo(width / 2 + (textTipWidth) / 2f, height / 2 + (height) /10);
		canvas.drawTextOnPath(searchingText, textPath, 0.0F, 0.0F, textPaint);
		
		if(drawables != null){
			// Cycles through the six icons loaded in startSearch, one per alpha pass.
			Drawable dd = drawables.get(alphaCount % 6);
			if(dd != null){
				// The icon is a 25dp square whose bottom edge is 20dp above the text baseline.
				int ww = (int)dp2px(10);
				int tempWidth = (int)(ww * 2.5);
				dd.setBounds(width / 2 - tempWidth / 2, height / 2 + (height) /10 - ww * 2 - tempWidth,
						width / 2 + tempWidth / 2, height / 2 + (height) /10 - ww * 2);
				dd.setAlpha(alpha);
				dd.draw(canvas);
			}
		}
	}
	
	/**
	 * 开始搜索设备的显示
	 */
	public void startSearch(){
		// Icons are loaded once and reused on later calls.
		if(drawables == null){
			drawables = new ArrayList<Drawable>();
			drawables.add(getContext().getResources().getDrawable(R.drawable.type_bike_white));
			drawables.add(getContext().getResources().getDrawable(R.drawable.type_treadmill_white));
			drawables.add(getContext().getResources().getDrawable(R.drawable.type_stepper_white));
			drawables.add(getContext().getResources().getDrawable(R.drawable.type_weight_white));
			drawables.add(getContext().getResources().getDrawable(R.drawable.type_height_white));
			drawables.add(getContext().getResources().getDrawable(R.drawable.type_heartrate_white));
		}
		mode = MODE_SEARCH;
		// Arc length used while searching.
		ssweepAngle = 260f;
		// Cancels any earlier set so two sets don't write the same fields.
		if(searchAnimator != null){
			searchAnimator.cancel();
		}
		searchAnimator = new AnimatorSet();
		ValueAnimator animator1 = ValueAnimator.ofFloat(0, 360f * 3);
		animator1.setRepeatCount(-1);
		animator1.setRepeatMode(ValueAnimator.RESTART);
		animator1.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ssweepAngleTemp = (Float) animation.getAnimatedValue() + ssweepRepeatCount * 360 * 3;
				ssweepAngle = ssweepAngleTemp % 360f;
				postInvalidate();
			}
		});
		animator1.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {
				ssweepRepeatCount ++;
			}
			@Override
			public void onAnimationEnd(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		// Start angle goes 0 to 720 over the set's 5000 ms, two clockwise turns per pass.
		ValueAnimator animator2 = ValueAnimator.ofFloat(0, 360f * 2);
		animator2.setRepeatCount(-1);
		animator2.setRepeatMode(ValueAnimator.RESTART);
		animator2.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sstartAngleTemp = (Float) animation.getAnimatedValue() + sstartRepeatCount * 360 * 2;
				// Reduced modulo 360 for drawArc, e.g. 500 becomes 140.
				sstartAngle = sstartAngleTemp % 360f;
				postInvalidate();
			}
		});
		animator2.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				sstartRepeatCount ++;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		// Alpha runs 0 to 510 and is folded at 255, e.g. 300 becomes 210, so each pass fades the
		// icon in then out; REVERSE passes run backwards and give the same shape.
		ValueAnimator animator3 = ValueAnimator.ofInt(0, 255 * 2);
		animator3.setRepeatCount(-1);
		animator3.setRepeatMode(ValueAnimator.REVERSE);
		animator3.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				alpha = (Integer) animation.getAnimatedValue();
				alpha = alpha > 255 ? 255 * 2 - alpha : alpha;
				postInvalidate();
			}
		});
		animator3.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Each finished pass advances to the next icon.
				alphaCount++;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		// The set's duration and interpolator apply to each child; linear keeps the rotation speed
		// constant.
		searchAnimator.setDuration(5000);
		searchAnimator.setInterpolator(new LinearInterpolator());
		searchAnimator.playTogether(animator2, animator3);
		searchAnimator.start();
	}
	
	/**
	 * 停止搜索设备
	 */
	public void stopSearch(){
		// The next draw uses normal mode; alphaCount is not reset, so a later startSearch
		// continues from the same icon index.
		mode = MODE_NORMAL;
		if(searchAnimator != null){
			searchAnimator.cancel();
		}
	}
	
	/**
	 * 是否正在搜索状态
	 * @return true：搜索，false：normal
	 */
	public boolean isSearch(){
		return mode == MODE_SEARCH;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the set only when searching and not already running, e.g. after a detach
		// cancelled it.
		if(mode == MODE_SEARCH && searchAnimator != null && !searchAnimator.isStarted()){
			searchAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the endless animators so they don't keep running and invalidating while the view
		// is detached.
		if(searchAnimator != null){
			searchAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	public void setDrawable(Drawable drawable) {
		this.icon = drawable;
		// invalidate must be called on the UI thread, unlike the postInvalidate used by the other
		// setters.
		invalidate();
	}

	public void setTopLabel(int topLabelResId) {
		this.topLabelText = getContext().getString(topLabelResId);
		postInvalidate();
	}

	public void setTopLabel(String topLabel) {
		this.topLabelText = topLabel;
		postInvalidate();
	}

	/**
	 * goalTempResId is a format string taking the goal as its one argument, formatted with no
	 * decimals or grouping, e.g. 8000.6 gives "8001".
	 */
	public void setGoal(float goal, int goalTempResId) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setGroupingUsed(false);
		goalValue = goal;
		goalString = getContext().getString(goalTempResId, nf.format(goalValue));
		// Progress changes only when both values are positive, e.g. number 1200 and goal 2000 give
		// 0.6.
		if (numberValue > 0 && goalValue > 0) {
			float lastPro = progress;
			progress = numberValue * 1f / goalValue;
			// Animates only the first move away from zero and only when no fill animation is
			// running; otherwise it just redraws.
			if(lastPro == 0 && animProgress == -1f){
				animToProgress();
			}else{
				postInvalidate();
			}
		}else{
			postInvalidate();
		}
	}

	public void setGoal(float goal, String goalString) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setGroupingUsed(false);
		goalValue = goal;
		// The given text is shown as is.
		this.goalString = goalString;
		if (numberValue > 0 && goalValue > 0) {
			float lastPro = progress;
			progress = numberValue * 1f / goalValue;
			if(lastPro == 0 && animProgress == -1f){
				animToProgress();
			}else{
				postInvalidate();
			}
		}else{
			postInvalidate();
		}
	}

	public void setNumber(float number) {
		setNumber(number, 1, 1, false);
	}

	public void setNumber(float number, boolean useOffset) {
		setNumber(number, 1, 1, useOffset);
	}

	/**
	 * Values above 100 lose their decimals, e.g. 123.45 shows "123", while 12.34 with one fraction
	 * digit shows "12.3" (separator by locale).
	 */
	public void setNumber(float number, int minimumFractionDigits, int maximumFractionDigits, boolean useOffset) {
		NumberFormat nf = NumberFormat.getInstance();
		if (number > 100) {
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(0);
		}	
		else {
			nf.setMinimumFractionDigits(minimumFractionDigits);
			nf.setMaximumFractionDigits(maximumFractionDigits);
		}
		nf.setGroupingUsed(false);
		numberValue = number;
		numberString = nf.format(number);
		float lastPro = progress;
		if (goalValue > 0) {
			if (useOffset) {
				// Measures closeness to the goal from either side, e.g. goal 100 with 80 or 120
				// gives 0.8, and 250 gives -0.5.
				progress = 1 - Math.abs(numberValue - goalValue) * 1f / goalValue;
			} else {
				progress = numberValue * 1f / goalValue;
			}
			if(lastPro == 0 && animProgress == -1f){
				animToProgress();
			}else{
				postInvalidate();
			}
		} else {
			postInvalidate();
		}
	}
	
	/**
	 * Runs only for positive progress, animating 0 to the progress value captured at start over
	 * 800 ms; end and cancel reset animProgress to -1, so drawing falls back to progress and a
	 * later move from zero can animate again.
	 */
	private void animToProgress(){
		if(progress > 0){
			float endValue = progress;
			ValueAnimator animator = ValueAnimator.ofFloat(0f, endValue);
			animator.setDuration(800);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					animProgress = (Float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			animator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					animProgress = -1f;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					animProgress = -1f;
				}
			});
			animator.start();
		}
	}
}
