/*
 * Draws the decoration around a bottom action button: a thin ring around where the button sits and
 * a horizontal 1dp line that fades out at both ends. Sizes come from dimension resources read once
 * in init. onDraw clips the ring's circle out of the canvas before drawing the line, so the line
 * stops at the ring.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltarex.sport.R;

public class ActionLineView extends View {
    
    public ActionLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ActionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionLineView(Context context) {
        super(context);
        init();
    }
    
    int lineColor = 0xffffd600;
    int actionSize;
    int bottomHeight;
    int marginBottom;
    
    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
    }
    
    private void init() {
        this.actionSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.bottom_action_button_height);
        this.bottomHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.bottom_button_height);
        // The button's bottom sits this far above the view's bottom edge; for example, a
        // bottomHeight of 50 px gives 20 px.
        this.marginBottom = (int) (bottomHeight / 2.5f);
    }
    
    Paint paint;
    Path path;
    GradientDrawable linearDrawable;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        if(this.paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffffd600);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.dp2px(1));
        // The ring is centered horizontally, with its center half a button size above
        // marginBottom, and its radius is 3dp wider than half the button size.
        canvas.drawCircle(width/2, height - this.marginBottom - this.actionSize/2, this.actionSize/2 + this.dp2px(3), paint);

        if(this.path == null)path = new Path();
        path.addCircle(width/2, height - this.marginBottom - this.actionSize/2, this.actionSize/2 + this.dp2px(3), Path.Direction.CW);
        canvas.save();
        // keep the bottom line from crossing the ring around the action button
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        // Created once; the five colors are evenly spaced, so the line is solid lineColor from a
        // quarter to three quarters of the width and fades to transparent toward each end.
        if(linearDrawable == null) linearDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x00ffffff, lineColor, lineColor, lineColor, 0x00ffffff});
        
        // A strip 1dp tall whose top lies bottomHeight above the view's bottom edge, spanning the
        // full width.
        linearDrawable.setBounds(0,this.getHeight() - this.bottomHeight,this.getWidth(),this.getHeight() - this.bottomHeight + (int)this.dp2px(1));
        linearDrawable.draw(canvas);
        // Removes the clip so later drawing on this canvas is not cut by the ring.
        canvas.restore();
    }
    
}
