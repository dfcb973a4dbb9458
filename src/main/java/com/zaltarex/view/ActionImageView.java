/*
 * Draws an image on top of a filled circle. Each onDraw paints a circle in the stored color,
 * centered in the padded content area with a radius of half its shorter side, and then lets
 * ImageView draw the image over it.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ActionImageView extends ImageView {
    
    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionImageView(Context context) {
        super(context);
    }
    
    int backgroundColor = 0xFF59C2F1;
    
    /**
     * Stores the color for the circle instead of setting the view background, then invalidates so
     * the next onDraw uses the new color.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }
    
    Paint paint;
    @Override
    protected void onDraw(Canvas canvas) {
        if(this.paint == null) paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        int radius;
        // With a 200 by 120 content area the radius is 60, so the circle always fits the shorter
        // side.
        if( width > height) radius = height / 2;
        else radius = width / 2;
        int cx = this.getPaddingLeft() + width / 2;
        int cy = this.getPaddingTop() + height / 2;
        paint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        super.onDraw(canvas);
    }
    
}
