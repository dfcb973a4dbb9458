/*
 * Extends TextView and paints a label at the left and a centered hint or text on top of what
 * TextView draws. The label and text come from custom XML attributes, while the hint is only set
 * in code. All three are kept in this class's own fields, and getText and getHint return those
 * fields. setText clears the hint, so the hint is painted only until text is set.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelTextView extends TextView{

	private static final String namespace = "http://www.zaltarex.cn";
	private String label;
	private String hint;
	private String text;
	private TextPaint mTextPaint;
	
	public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public LabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public LabelTextView(Context context) {
		super(context);
		init(null);
	}
	
	/**
	 * A resource id is tried first, then the literal string. With null attrs, or an attribute that
	 * is absent, the field stays null and onDraw skips it.
	 */
	private void init(AttributeSet attrs){
		if(attrs != null){
			int res = attrs.getAttributeResourceValue(namespace, "label", 0);
			if(res != 0)
				label = getResources().getString(res);
			else
				label = attrs.getAttributeValue(namespace, "label");
			
			res = attrs.getAttributeResourceValue(namespace, "text", 0);
			if(res != 0){
				text =  getResources().getString(res);
			}else{
				text = attrs.getAttributeValue(namespace, "text");
			}
		}
	}
	
	public void setLabel(String label){
		this.label = label;
		invalidate();
	}
	
	public void setLabel(int res){
		this.label = getResources().getString(res);
		invalidate();
	}
	
	/**
	 * Clearing the hint keeps it from being painted under the new text.
	 */
	public void setText(String text){
		this.text = text;
		setHint(null);
		invalidate();
	}
	
	public void setTextResources(int res){
		setText(getResources().getString(res));
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	public void setHint(String hint) {
		this.hint = hint;
		invalidate();
	}
	
	@Override
	public String getHint() {
		return hint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mTextPaint == null){
			mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		}
		// Size and color are copied from TextView on every draw, so setTextSize and setTextColor
		// calls take effect here.
		mTextPaint.setTextSize(getTextSize());
		mTextPaint.setColor(getCurrentTextColor());

		float textHeight = mTextPaint.descent() - mTextPaint.ascent();
		if(label != null){
			float textWidth = mTextPaint.measureText(label);
			canvas.drawText(label, getPaddingLeft(), (getHeight() / 2) + (textHeight / 4.2f), mTextPaint);
		}
		
		if(hint != null){
			float textWidth = mTextPaint.measureText(hint);
			mTextPaint.setColor(getCurrentHintTextColor());
			// Centering uses (width - textWidth) / 2, so a 200 px view with 80 px of text starts
			// the text at 60 px.
			canvas.drawText(hint, (getWidth() - textWidth) / 2, (getHeight() / 2) + (textHeight / 4.2f), mTextPaint);
		}
		
		if(text != null){
			float textWidth = mTextPaint.measureText(text);
			canvas.drawText(text, (getWidth() - textWidth) / 2, (getHeight() / 2) + (textHeight / 4.2f), mTextPaint);
		}
		
	}
	
}
