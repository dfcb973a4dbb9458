/*
 * Draws an ImageView's content shrunk toward the view centre and outlines it with a circle stroked
 * in a configurable color and width. init reads the color and a width in dp from a custom
 * attribute namespace, and the setters convert and redraw. onDraw scales the canvas around the
 * centre, lets ImageView draw, restores the canvas, then strokes the circle, so the ring itself is
 * not scaled.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BorderImageView extends ImageView {

    /**
     * Namespace URI under which layout XML supplies strokeColor and strokeWidth.
     */
    private static final String namespace = "http://www.zaltarex.cn";

    private Paint mPaint;
    /**
     * Stroke width in pixels, already converted from dp.
     */
    private float mStrokeWidth;
    private int mStrokeColor;

    public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BorderImageView(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        mStrokeColor = Color.WHITE;
        // Defaults are white and 1dp; attribute values, when present, replace them.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.f,
                getResources().getDisplayMetrics());

        if (attrs != null) {
            mStrokeColor = attrs.getAttributeIntValue(namespace, "strokeColor", Color.WHITE);
            mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    attrs.getAttributeFloatValue(namespace, "strokeWidth", 1.f),
                    getResources().getDisplayMetrics());
        }
    }

    /**
     * Takes dp and stores pixels; for example 2 on a screen of density 2 stores 4.
     */
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, getResources().getDisplayMetrics());
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        // Radius is half the smaller side, halved with integer division; for example 200 by 151
        // gives 75.
        float r = (width > height ? height / 2 : width / 2);

        int xcenter = getWidth() / 2;
        int ycenter = getHeight() / 2;

        canvas.save();

        // Shrink the image so the circular border fits around it
        float scale = (r * 2.f - mStrokeWidth) / (r * 2.f);
        // With r 75 and a 3 px stroke the scale is (150 - 3) / 150 = 0.98.
        canvas.scale(scale, scale, xcenter, ycenter);

        super.onDraw(canvas);

        canvas.restore();
        // Created on the first draw and reused on later ones.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);

        // Inset by half the stroke so the ring's outer edge lies on radius r; with r 75 and a 3 px
        // stroke the centre line sits at 73.5.
        canvas.drawCircle(xcenter, ycenter, r - mStrokeWidth / 2.f, mPaint);
    }
}
