/*
 * Plots float samples as a white line over a green grid. Samples arrive one at a time through
 * setData(float) into a 2048-slot buffer, and each full buffer becomes the snapshot in datas that
 * onDraw draws. Horizontal zoom and scrolling share the offset dx, which is kept between 0 and
 * mWidth*(xScale-1), while vertical zoom only scales amplitudes. The view size is captured on each
 * layout pass, and setStop freezes the picture by dropping new samples.
 */
package com.zaltarex.connect.auconnect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class WaveView extends View implements GestureDetector.OnGestureListener {

    private float[] datas;
    private Paint colorPaint;
    private float mWidth;
    private float mHeight;

    private float[] waveBuffer;
    private int index;
    private boolean isStop = false;
    private GestureDetector detector;
    private float xScale = 1.0f;
    private float yScale = 1.0f;
    private int lastCount = 0;
    private int tmpCount = 0;
    private float res = 0;
    private float dx;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * When the buffer is full, a copy of it is handed to setData and filling restarts at slot 0.
     * datas and waveBuffer are then separate objects, so new samples do not change what is drawn.
     * postInvalidate lets this run off the UI thread.
     */
    public void setData(float v) {
        if (!isStop) {
            // The full check runs before the write, so after 2048 samples the 2049th call first
            // flushes the buffer and then stores its value in slot 0.
            if (index >= waveBuffer.length) {
                index = 0;
                setData(waveBuffer.clone());
                postInvalidate();
            }
            waveBuffer[index] = v;
            index++;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps getting the move events the GestureDetector needs
        // to report scrolling.
        detector.onTouchEvent(event);
        return true;
    }

    private void init() {
        this.waveBuffer = new float[2048];
        detector = new GestureDetector(getContext(), this);
        setBackgroundColor(Color.BLACK);
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);

        // Width and height stay 0 until the first layout pass; each pass refreshes them and
        // redraws.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mHeight = getHeight();
                        mWidth = getWidth();
                        invalidate();
                    }
                });
    }

    public synchronized void setData(float[] datas) {
        if (tmpCount != 0)
            lastCount = tmpCount;
        tmpCount = 0;
        this.datas = datas;
    }

    public void subXScale() {
        xScale = xScale / 2;
        // The upper bound keeps the right end of the zoomed plot at the view's edge: a width of
        // 1000 at xScale 2 allows dx up to 1000. Below xScale 1 the bound is negative, so dx ends
        // at 0.
        if (dx > mWidth * (xScale - 1))
            dx = mWidth * (xScale - 1);
        if (dx < 0)
            dx = 0;
    }

    public void subYScale() {
        yScale = yScale / 2;
    }

    public void addXScale() {
        xScale = xScale * 2;
        if (dx > mWidth * (xScale - 1))
            dx = mWidth * (xScale - 1);
        if (dx < 0)
            dx = 0;
    }

    public void addYScale() {
        yScale = yScale * 2;
    }

    public int getLastCount() {
        return lastCount;
    }

    public float getRes() {
        return res;
    }

    /**
     * Gives the number of samples per grid column: 2048 samples at xScale 2 give 2048/10 = 204,
     * then 102. datas must already be set, and that happens only after the first full buffer.
     */
    public int getXNumber() {
        return (int) ((datas.length / 10) / xScale);
    }

    /**
     * Gives the amplitude per grid row. Rows are mHeight/10 apart and onDraw maps a value v to
     * mHeight*v*yScale/100, so one row spans 10/yScale, for example 5 at yScale 2.
     */
    public int getYHeight() {
        return (int) (10 / yScale);
    }

    private void drawLines(Canvas canvas) {
        if (colorPaint != null) {
            colorPaint.setColor(Color.GREEN);
            colorPaint.setStyle(Paint.Style.STROKE);
            colorPaint.setStrokeWidth(1);
            canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, colorPaint);
            // At i = 0 the center line is drawn again; the other passes add four lines above it
            // and four below, each a tenth of the height apart.
            for (int i = 0; i < 5; i++) {
                canvas.drawLine(0, mHeight / 2 + mHeight * i / 10, mWidth,
                        mHeight / 2 + mHeight * i / 10, colorPaint);
                canvas.drawLine(0, mHeight / 2 - mHeight * i / 10, mWidth,
                        mHeight / 2 - mHeight * i / 10, colorPaint);
            }
            for (int i = 0; i < 10; i++)
                canvas.drawLine(mWidth * i / 10, 0, mWidth * i / 10, mHeight,
                        colorPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);
        if (colorPaint != null) {
            colorPaint.setColor(Color.WHITE);
            colorPaint.setStyle(Paint.Style.STROKE);
            colorPaint.setStrokeWidth(1);

            if (datas != null) {
                float centerX = 0;
                float centerY = 0;
                int dataLen = datas.length;
                for (int i = 0; i < dataLen; i++) {
                    float lightY = -1 * datas[i];

                    // Sample i sits at mWidth*xScale*(i+1)/(dataLen+1) minus the scroll offset,
                    // which leaves one step of margin at each end of the zoomed width.
                    float x = mWidth * xScale * i / (dataLen + 1) + mWidth
                            * xScale / (dataLen + 1) - dx;

                    // Values are negated so positive ones go up: at yScale 1, a value of 50 on a
                    // 400-pixel-high view gives y = 200 - 200 = 0, the top edge.
                    float y = mHeight / 2 + mHeight * lightY * yScale / 100;
                    if (i != 0) {
                        canvas.drawLine(centerX, centerY, x, y, colorPaint);
                    }
                    centerX = x;
                    centerY = y;
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Dragging left gives a positive distanceX, which moves the window toward later samples;
        // the same clamp as in the zoom methods applies.
        dx += distanceX;
        if (dx > mWidth * (xScale - 1))
            dx = mWidth * (xScale - 1);
        if (dx < 0)
            dx = 0;
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * While stopped, setData(float) drops incoming samples, so the last snapshot stays on screen.
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

}
