/*
 * Draws a one-row item entirely in onDraw, with no child views: an optional left drawable, the
 * label and text joined into one string, a right-aligned status string, an optional right
 * drawable, and an optional bottom line. The constructors set default strings and color, then read
 * the custom XML attributes through initAttr, then call init to size the paint and register a
 * layout listener. Public setters change a single field and call invalidate, and onDraw reads
 * every field again on each pass.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.NumberFormat;

public class ItemView extends View{

	/**
	 * Every lookup in initAttr uses this namespace URI, so layout XML must declare the custom
	 * attributes under it.
	 */
	public static final String namespace = "http://www.zaltarex.cn";
	
	//drawable
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	/**
	 * These sizes are in pixels after dp conversion and set the drawable bounds directly; the
	 * drawables' own intrinsic sizes are not used, so a missing size attribute draws the drawable
	 * at zero width or height.
	 */
	private int leftDrawableWidth;
	private int leftDrawableHeight;
	private int rightDrawableWidth;
	private int rightDrawableHeight;
	private int drawablePadding;
	
	/**
	 * These are read from the custom attributes and are separate from the View's standard padding.
	 */
	int paddingLeft;
	int paddingRight;
	
	//text
	private String labelText;
	private String text;
	private String statusText;
	private String toDraw;
	
	private int textColor;
	private int textSize;
	private NumberFormat numberFormat;
	private TextPaint textPaint;
	
	boolean showBottomLine = true; 
	
	//line
	private Paint linePaint;
	/**
	 * The line color is copied into linearDrawable when that drawable is built, so setLineColor
	 * must discard the drawable for a new color to show.
	 */
	private int lineColor = 0;
	private int lineStorkeWidth;
	private RectF lineRectF;
	private int textLinePadding;
	LinearGradient linearGradient;
	GradientDrawable linearDrawable;
	
	private float progress = 0.0f;
	private float totalProgress = 100.0f;
	
	/**
	 * Defaults are set before initAttr so that missing attributes leave them in place, and
	 * initAttr runs before init because init copies textSize into the paint.
	 */
	public ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textColor = Color.WHITE;
		labelText = "";
		text = "";
		statusText = "";
		initAttr(attrs);
		init();
	}
	
	
 	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColor = Color.WHITE;
		labelText = "";
		text = "";
		statusText = "";
		initAttr(attrs);
		init();
	}

 	/**
 	 * No attributes are read here, so the drawables, sizes, paddings and textSize keep their field
 	 * defaults.
 	 */
 	public ItemView(Context context) {
 		super(context);
 		textColor = Color.WHITE;
 		labelText = "";
 		text = "";
 		statusText = "";
 		init();
 	}

	private void initAttr(AttributeSet attrs){
		// getAttributeResourceValue returns the default 0 when the attribute is absent or not a
		// reference, so only a positive id loads a drawable.
		int leftRes = attrs.getAttributeResourceValue(namespace, "leftDrawable", 0);
		if(leftRes > 0)
			leftDrawable = getResources().getDrawable(leftRes);
			
		
		int rightRes = attrs.getAttributeResourceValue(namespace, "rightDrawable", 0);
		if(rightRes > 0)
			rightDrawable = getResources().getDrawable(rightRes);
		
		int labelRes = attrs.getAttributeResourceValue(namespace, "label", 0);
		if(labelRes > 0)
			labelText = getResources().getString(labelRes);
		
		int textRes = attrs.getAttributeResourceValue(namespace, "text", 0);
		if(textRes > 0)
			text = getResources().getString(textRes);
		
		textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.WHITE);
		// The size is given in dp and defaults to 13; at a density of 2.0 that becomes 26 px.
		textSize  = dp2px(attrs.getAttributeIntValue(namespace, "textSize", 13));
		
		int statusRes = attrs.getAttributeResourceValue(namespace, "status", 0);
		if(statusRes > 0)
			statusText = getResources().getString(statusRes);
		else
			statusText = attrs.getAttributeValue(namespace, "status");
		
		showBottomLine = attrs.getAttributeBooleanValue(namespace, "showBottomLine", true);
		
		leftDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace, "leftDrawableWidth", 0));
		leftDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace, "leftDrawableHeight", 0));
		
		rightDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace, "rightDrawableWidth", 0));
		rightDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace, "rightDrawableHeight", 0));
		
		drawablePadding = dp2px(attrs.getAttributeIntValue(namespace, "drawablePadding", 0));  //默认是0
		
		paddingLeft = dp2px(attrs.getAttributeIntValue(namespace, "paddingLeft", 0));
		paddingRight = dp2px(attrs.getAttributeIntValue(namespace, "paddingRight", 0));
	}
	
	private void init(){
		lineStorkeWidth = dp2px(1);
		textLinePadding = dp2px(5);
		
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		
		// The width and height are known only after layout. linearGradient is never cleared, so
		// this block runs on the first layout pass only, and later rebuilds of linearDrawable
		// happen in onDraw.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(linearGradient == null){
					linearGradient = new LinearGradient(0.0f, getHeight(), getWidth(), getHeight(), new int[] { Color.WHITE , lineColor, Color.WHITE }, new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.MIRROR);
					
					linearDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffffff, lineColor, lineColor , 0xffffff});  
				}
			}
		});
	}
	
	/**
	 * The cast truncates toward zero, so 5 dp at a density of 1.5 gives 7.5 and then 7 px.
	 */
	private final int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    private final int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(textPaint == null){
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
		}
		textPaint.setColor(textColor);
		// The baseline at half the height plus textHeight / 3.5 places the text near the vertical
		// center; the same offset is used for the status text.
		float textHeight = textPaint.descent() - textPaint.ascent();
		
		toDraw = labelText+text;
		if(!TextUtils.isEmpty(toDraw)){
			float textWidth = textPaint.measureText(toDraw);
			
			// For example, a width of 300 with textWidth 400 over 20 characters gives perChar 20
			// and beyond 100. That makes beyondChar 5, so 20 - 5 - 2 = 13 characters are kept plus
			// "...", with the two extra characters making room for the ellipsis. Math.max stops
			// the end index from going negative when the text is far too wide.
			float usefulSpace = getWidth() - (leftDrawableWidth + drawablePadding) - rightDrawableWidth;
			
			// truncate with an ellipsis when the text is wider than the available space
			float beyond = textWidth - usefulSpace;
			if(beyond > 0){
				float perChar = textWidth / toDraw.length();
				int beyondChar = (int) (beyond / perChar);
				toDraw = toDraw.substring(0, Math.max(0, toDraw.length() - beyondChar - 2))+"...";
				
				textWidth = textPaint.measureText(toDraw);
			}
			
			canvas.drawText(toDraw, leftDrawableWidth + drawablePadding + paddingLeft, getHeight() / 2 + (textHeight / 3.5f), textPaint);
		}
		
		
		//draw status
		if(!TextUtils.isEmpty(statusText)){
			float textWidth = textPaint.measureText(statusText);
			// The status text ends just left of the right drawable, drawablePadding and
			// paddingRight; without a right drawable its width is left out of the offset.
			float x = getWidth() - (rightDrawableWidth  + drawablePadding + paddingRight) - textWidth;
			if(rightDrawable == null)
				x = getWidth() - (drawablePadding + paddingRight) - textWidth;
			
			canvas.drawText(statusText, x, getHeight() / 2 + (textHeight / 3.5f), textPaint);
		}
		
		//draw drawable
		//draw left 
		if(leftDrawable != null){
			// The bounds start at the origin and the canvas is translated to the drawable's place;
			// save and restore keep that translation from moving later draws.
			leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
			canvas.save();
			canvas.translate(0+paddingLeft, getHeight() / 2 - leftDrawableHeight / 2);
			leftDrawable.draw(canvas);
			canvas.restore();
		}
		//draw right
		if(rightDrawable != null){
			rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
			canvas.save();
			canvas.translate(getWidth() -  rightDrawableWidth - paddingRight , getHeight() / 2 - rightDrawableHeight / 2);
			rightDrawable.draw(canvas);
			canvas.restore();
		}
		
		//draw line
		if(showBottomLine){
			if(linePaint == null){
				linePaint = new Paint();
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
			}
			linePaint.setStrokeWidth(lineStorkeWidth);
			
			if(lineRectF == null){
				lineRectF = new RectF();
			}
			
			// The drawable is rebuilt here after setLineColor clears it, so the current lineColor
			// sits in its three middle stops.
			if(linearDrawable == null){
				linearDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffffff, lineColor, lineColor , lineColor, 0xffffff});
			}
			
			// The gradient is drawn as a strip one pixel high along the bottom edge.
			linearDrawable.setBounds(0, getHeight() - 1, getWidth(), getHeight());
			linearDrawable.draw(canvas);
		}
	}
	
	public void setLeftDrawable(int resid){
		leftDrawable = getResources().getDrawable(resid);
        invalidate();
	}
	
	public void setRightDrawable(int resid){
		rightDrawable = getResources().getDrawable(resid);
		invalidate();
	}
	
	public void setLabelText(String text){
		this.labelText = text;
		invalidate();
	}
	
	public void setLabelText(int resids){
		this.labelText = getResources().getString(resids);
		invalidate();
	}
	
	public void setText(String text){
		this.text = text;
		invalidate();
	}
	
	/**
	 * The argument is a fraction, not a percentage. In an English locale, 0.256 is shown as
	 * "25.6%" because the formatter allows one fraction digit, and progress becomes 100 * 0.256 =
	 * 25.6.
	 */
	public void setPrecent(float precent){
		if(numberFormat == null){
			numberFormat = NumberFormat.getPercentInstance();
			numberFormat.setMaximumFractionDigits(1);
		}
		progress = totalProgress * precent;
		text = numberFormat.format(precent);
		invalidate();
	}
	
	
	public void setStatusText(String text){
		this.statusText = text;
		invalidate();
	}
	
	public void setLineColor(int color){
		lineColor = color;
		linearDrawable = null;
		invalidate();
	}
	
}
