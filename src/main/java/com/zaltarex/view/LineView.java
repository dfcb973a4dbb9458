/*
 * Draws a smoothed line chart on an Android View: a list of x/y points becomes a path of cubic
 * segments, stroked with a vertical three-band gradient, filled with a shadow below and marked at
 * its last drawn point, with an optional bottom strip of a horizontal gradient and three labels.
 * setData and addData turn input points into LinePoint entries through convert, which maps each
 * value to a pixel y with calculateCoordinateY. onLayout recomputes those y values from the stored
 * original value once the real height is known, then asks for a redraw. onDraw renders the held
 * points with drawSmoothLine1, or a random four-point wave from drawEmpty when no points are held.
 * The path, paints, gradients and the drawing flag are fields shared by both draw methods, and
 * horizontal scroll gestures move scrollOffset, which drawSmoothLine adds to every x.
 */
package com.zaltarex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.goebl.simplify.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LineView extends View implements GestureDetector.OnGestureListener {

    /** 边缘曲线宽度 */
    private float lineStrokeWidth = 0;

    /** 顶部渐变区域颜色 */
    private int mTopLineColor = 0xFFFF5152;
    /** 中间渐变区域颜色 */
    private int mCenterLineColor = 0xFFFEBA3B;
    /** 底部渐变区域颜色 */
    private int mBottomLineColor = 0xFF99FF91;

    /** 是否可以使用滑动功能 */
    private boolean mScrollable;

    /** 命名空间 */
    private static final String namespace = "http://www.zaltarex.cn";

    /** 底部阴影区域颜色 */
    private int mShadowColor = 0xFF2B3B4B;

    /** 是否显示底部3个指示数值 */
    private boolean mShowIndicator = true;

    /** 画笔 */
    private Paint mPaint;
    /**
     * Its size and colour are set again each time the labels are drawn.
     */
    private TextPaint mTextPaint;

    /** 路径 */
    private Path mLinePath;
    
    /** 渐变参数 */
    private LinearGradient linearGradient;
    /**
     * Same caching rule as linearGradient, built with the first width and height seen.
     */
    private LinearGradient indicatorLinearGradient;
    /**
     * Created only when a draw is asked for a dashed line: 20px drawn, 10px skipped, phase 1.
     */
    private DashPathEffect dashPathEffect;
    /** 裁剪区域 */
    private Rect mClipRect;

    /** 数据点 */
    private ArrayList<LinePoint> mPointDatas;

    /** 自定义数据点的样式 */
    private Drawable mPointDrawable;
    /** 数据点的半径 */
    private float mPointRadius = 0;

    /** 最小值 */
    private float mMinNumber = 0;
    /** 最大值 */
    private float mMaxNumber = Float.MAX_VALUE;

    /** 点之间的间隔 */
    private int mIntervalPx = 4;

    /** 底部指示说明 */
    private String mIndicator1 = "有氧燃脂";
    private String mIndicator2 = "体能耐力提升";
    private String mIndicator3 = "高强度无氧";

    /**
     * With no attribute set, init leaves mScrollable false.
     */
    public LineView(Context context) {
        super(context);
        init(null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The view itself is the listener, so onDown and onScroll below receive the detector's
        // callbacks.
        gestureDetector = new GestureDetector(getContext(), this);
        // 由代码初始化
        if (attrs != null) {
            // Looked up in the view's own XML namespace; a missing attribute yields true.
            mScrollable = attrs.getAttributeBooleanValue(namespace, "scrollable", true);
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);

        // Sizes are given in dp so they scale with screen density.
        lineStrokeWidth = dp2px(3);
        mPointRadius = dp2px(4);
        mMaxNumber = 900;
    }

    /**
     * Appends to any points already held; a null list is ignored. New y values use the current
     * height, so points added before layout are placed again by onLayout.
     */
    public void addData(List<? extends Point> datas) {
        if (datas != null) {

            convert(datas);

            notifyDatasetChanged();
        }
    }

    /**
     * Replaces the held points; a null list leaves the old points and draws nothing new.
     */
    public void setData(List<? extends Point> datas) {
        if (datas != null) {
            // 如果数据点不为空，那么要清除
            if (mPointDatas != null) {
                mPointDatas.clear();
            }

            convert(datas);

            notifyDatasetChanged();
        }
    }

    /**
     * Each input point becomes a LinePoint whose x is copied unchanged as a pixel x, whose o keeps
     * the raw y value and whose y is the pixel row for that value.
     */
    private void convert(List<? extends Point> datas) {
        if (datas != null) {
        	
            if (mPointDatas == null) {
                /* 计算各个点的位置 */
                mPointDatas = new ArrayList<LinePoint>();
            }
            
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                Point po = datas.get(i);
                // LinePoint's constructor order is (o, x, y), so the raw value comes first.
                LinePoint point = new LinePoint(po.getY(), po.getX(), calculateCoordinateY((float) po.getY(), 0));
                mPointDatas.add(point);
            }

            return;
        }
    }

    /**
     * Existing points keep their y until the next layout pass or the next convert call recomputes
     * them.
     */
    public void setMin(float min) {
        mMinNumber = min;
    }

    public void setMax(float max) {
        mMaxNumber = max;
    }

    /**
     * A resource id of 0 keeps the current drawable; the radius, given in dp, is applied in every
     * case.
     */
    public void setPointDrawable(int pointIconResId, int pointRadius) {
        if (pointIconResId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pointIconResId);
            mPointDrawable = new BitmapDrawable(getResources(), bitmap);
        }

        mPointRadius = dp2px(pointRadius);
    }

    /**
     * dp转px
     */
    private final float dp2px(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * sp转px
     */
    private final float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mPointDatas != null) {

            int size = mPointDatas.size();
            for (int i = 0; i < size; i++) {
                LinePoint point = mPointDatas.get(i);
                point.setY(calculateCoordinateY(point.getFloatO(), 0));
            }

            /* 说明数据更改了 */
            convert(null);
            notifyDatasetChanged();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPointDatas == null || mPointDatas.size() == 0) {
            drawEmpty(canvas);
            return;
        }
        drawSmoothLine1(canvas, mPointDatas, mTopLineColor, mCenterLineColor, mBottomLineColor, true, false);
    }

    /** 标志位，是否正在绘制中 */
    private boolean drawing = false;

    /**
     * 绘制曲线
     */
    private void drawSmoothLine(Canvas canvas,
            List<LinePoint> points,
            int topLineColor,
            int centerLineColor,
            int bottomLineColor,
            boolean drawShadow) {
        if (points == null || points.size() == 0 || drawing) {
            return;
        }
        drawing = true;
        int width = this.getWidth();
        int height = this.getHeight();
        int i = this.getWidth() / mIntervalPx;
        if (mLinePath == null) {
            mLinePath = new Path();
        } else {
            mLinePath.reset();
        }

        int size = points.size();
        int index = 0;
        float offsetX = 0;
        LinePoint lastPoint = points.get(size - 1);
        if (lastPoint.getFloatX() > width) {
            offsetX = lastPoint.getFloatX() - width + mPointRadius;
            // Finds the last point whose shifted x is negative so the path starts just off the
            // left edge; the scan stops at the first positive x, and a point landing exactly at 0
            // changes nothing.
            for (int j = 0; j < size; j++) {
                LinePoint cpoint = points.get(j);
                float coordinateX = cpoint.getFloatX() - offsetX + scrollOffset;
                if (coordinateX < 0) {
                    index = j;
                } else if (coordinateX > 0) {
                    break;
                }
            }
        }

        LinePoint point = points.get(index);

        float coordinateX1 = point.getFloatX() - offsetX + scrollOffset;
        float coordinateY1 = point.getFloatY();

        mLinePath.moveTo(coordinateX1, coordinateY1);

        float coordinateX2 = 0;
        float coordinateY2 = 0;
        for (int j = index; j < size; j++) {
            point = points.get(j);
            coordinateX2 = point.getFloatX() - offsetX + scrollOffset;
            coordinateY2 = point.getFloatY();

            float startpx = coordinateX1;
            float startpy = coordinateY1;
            float endpx = coordinateX2;
            float endpy = coordinateY2;

            // Both control points sit at the horizontal midpoint, the first at the start height
            // and the second at the end height, so each segment leaves and reaches its points
            // horizontally and never overshoots their y range. From (0,100) to (40,60) the
            // controls are (20,100) and (20,60).
            float wt = (startpx + endpx) / 2;
            float p3y = startpy;
            float p3x = wt;
            float p4y = endpy;
            float p4x = wt;

            mLinePath.cubicTo(p3x, p3y, p4x, p4y, endpx, endpy);

            coordinateX1 = coordinateX2;
            coordinateY1 = coordinateY2;
            // Points more than mIntervalPx past the right edge are skipped; coordinateX2 and
            // coordinateY2 then hold the last point drawn, which the shadow and the end marker
            // use.
            if (coordinateX2 > width + mIntervalPx) {
                break;
            }
        }

        float indicatorHeight = 0F;
        if (mShowIndicator) {
            indicatorHeight = dp2px(20);
        }

        // Height of the plot above the label strip; the gradient spans only this part.
        float theight = height - indicatorHeight;

        if (linearGradient == null) {
            // 三段区域之间各有 gapPx 高度的渐变过渡
            float gapPx = dp2px(6);

            // Stops fall at 1/3 - g, 1/3, 1/3 + g, 2/3 - g, 2/3, 2/3 + g and 1, with g = gapPx /
            // theight. For theight 300 and gapPx 18 that gives 0.273, 0.333, 0.393, 0.607, 0.667,
            // 0.727 and 1.0, so each band blends into the next in the gapPx just below each third.
            // theight / 3 must exceed 2 * gapPx for the stops to keep increasing.
            float percent1 = (theight / 3 - gapPx) / theight;
            float percent2 = percent1 + gapPx / theight;
            float percent3 = percent2 + gapPx / theight;
            float percent4 = percent3 + (theight / 3 - 2 * gapPx) / theight;
            float percent5 = percent4 + gapPx / theight;
            float percent6 = percent5 + gapPx / theight;
            float percent7 = percent6 + (theight / 3 - gapPx) / theight;

            int[] colors = {
                    topLineColor, topLineColor,
                    centerLineColor, centerLineColor, centerLineColor,
                    bottomLineColor, bottomLineColor };

            float[] steps = { percent1, percent2, percent3, percent4, percent5, percent6, percent7 };

            // 竖直方向的线性渐变
            linearGradient = new LinearGradient(
                    0, 0,
                    0, theight,
                    colors,
                    steps,
                    Shader.TileMode.CLAMP);
        }

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineStrokeWidth);
        // With the shader on a stroke paint, the line's colour depends on the height at which it
        // is drawn.
        mPaint.setShader(linearGradient);

        canvas.save();
        canvas.drawPath(mLinePath, mPaint);
        canvas.restore();

        // 绘制底部阴影
        if (mClipRect == null) {
            mClipRect = new Rect();
        }

        if (drawShadow) {
            // Closes the curve down to the bottom edge at the last drawn x and back along the
            // bottom to x 0; the fill is painted after the stroke, so it covers the half of the
            // stroke below the curve.
            mLinePath.lineTo(coordinateX2, height);
            mLinePath.lineTo(0, height);
            mLinePath.close();

            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mShadowColor);

            mClipRect.left = 0;
            mClipRect.top = 0;
            mClipRect.right = width;
            mClipRect.bottom = height;

            canvas.save();
            canvas.clipRect(mClipRect);
            canvas.drawPath(mLinePath, mPaint);
            canvas.restore();
        }

        // 点的颜色
        int pointColor = bottomLineColor;
        // Thirds of the full view height decide the marker colour: with height 300, y up to 100
        // takes the top colour, up to 200 the centre colour, anything lower the bottom colour.
        if (coordinateY2 <= height / 3) {
            pointColor = topLineColor;
        } else if (coordinateY2 > height / 3 && coordinateY2 <= height / 3 * 2) {
            pointColor = centerLineColor;
        }

        // 绘制点的颜色为各自区域颜色
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(pointColor);

        // 默认点
        canvas.save();
        canvas.drawCircle(coordinateX2, coordinateY2, mPointRadius, mPaint);
        canvas.restore();

        // 自定义点
        if (mPointDrawable != null) {

            // The drawable is sized to about 0.9 of the radius in each direction from the point,
            // so it sits inside the default circle; with radius 12 the box is 5.45 each side,
            // truncated to whole pixels.
            mPointDrawable.setBounds(
                    (int) (coordinateX2 - mPointRadius / 2.2f),
                    (int) (coordinateY2 - mPointRadius / 2.2f),
                    (int) (coordinateX2 + mPointRadius / 2.2f),
                    (int) (coordinateY2 + mPointRadius / 2.2f));

            // 绘制自定义点
            canvas.save();
            mPointDrawable.draw(canvas);
            canvas.restore();

        }

        if (mShowIndicator) {

            // 绘制指示说明图元
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(lineStrokeWidth);

            // 指示图中线性渐变效果
            if (indicatorLinearGradient == null) {
                // Positions are null, so the three colours spread evenly from left to right along
                // the strip line.
                indicatorLinearGradient = new LinearGradient(
                        0,
                        height - lineStrokeWidth / 2,
                        width,
                        height - lineStrokeWidth / 2,
                        new int[] {
                                mBottomLineColor, mCenterLineColor, mTopLineColor },
                        null,
                        Shader.TileMode.CLAMP);
            }

            mPaint.setShader(indicatorLinearGradient);

            canvas.save();
            canvas.drawLine(0, height - lineStrokeWidth / 2, width, height - lineStrokeWidth / 2, mPaint);
            canvas.restore();

            // 绘制指示图中各个指示
            float edgeGap = dp2px(5);
            mTextPaint.setTextSize(sp2px(11));
            mTextPaint.setColor(Color.WHITE);
            float textWidth;

            /* 左侧的指示 */
            textWidth = mTextPaint.measureText(mIndicator1);

            canvas.save();
            // All three labels share one baseline; the left one starts at edgeGap, the centre one
            // is centred on the integer half-width, and the right one ends edgeGap from the right
            // edge.
            canvas.drawText(
                    mIndicator1, edgeGap,
                    height - (int) (lineStrokeWidth * 3),
                    mTextPaint);

            /* 居中的指示 */
            textWidth = mTextPaint.measureText(mIndicator2);

            canvas.drawText(
                    mIndicator2,
                    (width / 2) - textWidth / 2,
                    height - (int) (lineStrokeWidth * 3),
                    mTextPaint);

            /* 右侧的指示 */
            textWidth = mTextPaint.measureText(mIndicator3);

            canvas.drawText(
                    mIndicator3,
                    (width - textWidth - edgeGap),
                    height - (int) (lineStrokeWidth * 3),
                    mTextPaint);

            canvas.restore();
        }

        drawing = false;
    }

    /**
     * Draw path used by onDraw and drawEmpty; when the last x passes the width it scales every x
     * by (width - mPointRadius) / lastX instead of shifting, so the whole series fits. With width
     * 400, radius 10 and last x 780 the scale is 0.5, mapping x 200 to 100 and the last point to
     * 390. y values are never scaled, and scrollOffset is not read here.
     */
    private void drawSmoothLine1(Canvas canvas,
            List<LinePoint> points,
            int topLineColor,
            int centerLineColor,
            int bottomLineColor,
            boolean drawShadow,
            boolean dashPath) {
        if (points == null || points.size() < 2 || drawing) {
            return;
        }
        drawing = true;
        int width = this.getWidth();
        int height = this.getHeight();
        if (mLinePath == null) {
            mLinePath = new Path();
        } else {
            mLinePath.reset();
        }

        int size = points.size();
        int index = 0;
        float scale = 1;
        LinePoint lastPoint = points.get(size - 1);
        if (lastPoint.getFloatX() > width) {
            scale = (width - mPointRadius) * 1.0f / lastPoint.getFloatX();
        }

        LinePoint point = points.get(index);

        float coordinateX1 = point.getFloatX() * scale;
        float coordinateY1 = point.getFloatY();

        mLinePath.moveTo(coordinateX1, coordinateY1);

        float coordinateX2 = 0;
        float coordinateY2 = 0;
        // Starts after the first point because that point is the moveTo start of the path.
        for (int j = index + 1; j < size; j++) {
            point = points.get(j);

            // 缩放比例
            coordinateX2 = point.getFloatX() * scale;
            coordinateY2 = point.getFloatY();

            float startpx = coordinateX1;
            float startpy = coordinateY1;
            float endpx = coordinateX2;
            float endpy = coordinateY2;

            float wt = (startpx + endpx) / 2;
            float p3y = startpy;
            float p3x = wt;
            float p4y = endpy;
            float p4x = wt;

            mLinePath.cubicTo(p3x, p3y, p4x, p4y, endpx, endpy);

            coordinateX1 = coordinateX2;
            coordinateY1 = coordinateY2;
            if (coordinateX2 > width + mIntervalPx) {
                break;
            }
        }

        float indicatorHeight = 0F;
        if (mShowIndicator) {
            indicatorHeight = dp2px(20);
        }

        float theight = height - indicatorHeight;

        if (linearGradient == null) {
            // 三段区域之间各有 gapPx 高度的渐变过渡
            float gapPx = dp2px(6);

            float percent1 = (theight / 3 - gapPx) / theight;
            float percent2 = percent1 + gapPx / theight;
            float percent3 = percent2 + gapPx / theight;
            float percent4 = percent3 + (theight / 3 - 2 * gapPx) / theight;
            float percent5 = percent4 + gapPx / theight;
            float percent6 = percent5 + gapPx / theight;
            float percent7 = percent6 + (theight / 3 - gapPx) / theight;

            int[] colors = {
                    topLineColor, topLineColor,
                    centerLineColor, centerLineColor, centerLineColor,
                    bottomLineColor, bottomLineColor };

            float[] steps = { percent1, percent2, percent3, percent4, percent5, percent6, percent7 };

            // 竖直方向的线性渐变
            linearGradient = new LinearGradient(
                    0, 0,
                    0, theight,
                    colors,
                    steps,
                    Shader.TileMode.CLAMP);
        }

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineStrokeWidth);
        mPaint.setShader(linearGradient);

        // The dash effect is attached after the shader so only this stroke uses it; the paint
        // reset before the shadow clears it again.
        if (dashPath) {
            if (dashPathEffect == null) {
                float[] intervals = new float[] { 20, 10 };
                dashPathEffect = new DashPathEffect(intervals, 1);
            }
            mPaint.setPathEffect(dashPathEffect);
        }

        canvas.save();
        canvas.drawPath(mLinePath, mPaint);
        canvas.restore();

        // 绘制底部阴影
        if (mClipRect == null) {
            mClipRect = new Rect();
        }

        if (drawShadow) {
            mLinePath.lineTo(coordinateX2, height);
            mLinePath.lineTo(0, height);
            mLinePath.close();

            mPaint.reset();
            mPaint.setShader(null);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mShadowColor);

            mClipRect.left = 0;
            mClipRect.top = 0;
            mClipRect.right = width;
            mClipRect.bottom = height;

            canvas.save();
            canvas.clipRect(mClipRect);
            canvas.drawPath(mLinePath, mPaint);
            canvas.restore();
        }

        // 点的颜色
        int pointColor = bottomLineColor;
        // Unlike drawSmoothLine, the bands here are thirds of theight, the same area the gradient
        // covers, so the marker matches the line colour at its height.
        if (coordinateY2 <= theight / 3) {
            pointColor = topLineColor;
        } else if (coordinateY2 > theight / 3 && coordinateY2 <= theight / 3 * 2) {
            pointColor = centerLineColor;
        }

        // 绘制点的颜色为各自区域颜色
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(pointColor);

        // 默认点
        canvas.save();
        canvas.drawCircle(coordinateX2, coordinateY2, mPointRadius, mPaint);
        canvas.restore();

        // 自定义点
        if (mPointDrawable != null) {

            mPointDrawable.setBounds(
                    (int) (coordinateX2 - mPointRadius / 2.2f),
                    (int) (coordinateY2 - mPointRadius / 2.2f),
                    (int) (coordinateX2 + mPointRadius / 2.2f),
                    (int) (coordinateY2 + mPointRadius / 2.2f));

            // 绘制自定义点
            canvas.save();
            mPointDrawable.draw(canvas);
            canvas.restore();

        }

        if (mShowIndicator) {

            // 绘制指示说明图元
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(lineStrokeWidth);

            // 指示图中线性渐变效果
            if (indicatorLinearGradient == null) {
                indicatorLinearGradient = new LinearGradient(
                        0,
                        height - lineStrokeWidth / 2,
                        width,
                        height - lineStrokeWidth / 2,
                        new int[] {
                                mBottomLineColor, mCenterLineColor, mTopLineColor },
                        null,
                        Shader.TileMode.CLAMP);
            }

            mPaint.setShader(indicatorLinearGradient);

            canvas.save();
            canvas.drawLine(0, height - lineStrokeWidth / 2, width, height - lineStrokeWidth / 2, mPaint);
            canvas.restore();

            // 绘制指示图中各个指示
            float edgeGap = dp2px(5);
            mTextPaint.setTextSize(sp2px(11));
            mTextPaint.setColor(Color.WHITE);
            float textWidth;

            /* 左侧的指示 */
            textWidth = mTextPaint.measureText(mIndicator1);

            canvas.save();
            canvas.drawText(
                    mIndicator1,
                    edgeGap,
                    height - (int) (lineStrokeWidth * 3),
                    mTextPaint);

            /* 居中的指示 */
            textWidth = mTextPaint.measureText(mIndicator2);

            canvas.drawText(
                    mIndicator2,
                    (width / 2) - textWidth / 2,
                    height - (int) (lineStrokeWidth * 3),
                    mTextPaint);

            /* 右侧的指示 */
            textWidth = mTextPaint.measureText(mIndicator3);

            canvas.drawText(
                    mIndicator3,
                    (width - textWidth - edgeGap),
                    height - (int) (lineStrokeWidth * 3),
                    mTextPaint);

            canvas.restore();
        }

        drawing = false;
    }

    /**
     * 绘制无数据的默认效果
     */
    private void drawEmpty(Canvas canvas) {

        // Builds four points at x 0, width/3, 2*width/3 and width using integer division, then
        // draws them like real data with a shadow.
        ArrayList<LinePoint> points = new ArrayList<LinePoint>();
        double x = 3.1415926;
        int height = getHeight();
        int width = getWidth();

        /* 正弦函数效果 */
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            double c = i * x;
            // sin(-pi/2 + i*pi) alternates -1, 1, -1, 1, so the base heights go 3h/4, h/4, 3h/4,
            // h/4; with h 400 that is 300, 100, 300, 100 plus a random 0 to 50. A new Random is
            // used on every call, so the wave changes on each redraw.
            double p = Math.sin(-x / 2 + c);
            double y = height / 2 - height * p / 4 + random.nextFloat() * height / 8;
            
            // For i = 3 the integer result 3*width/3 equals width, so the last point is pulled in
            // by mPointRadius to keep its marker inside the view.
            double l = i * width / 3;
            /* 临界判断 */
            if (l == width) {
                l = width - mPointRadius;
            }

            // The pixel y is also passed as the raw value o, since these points are never
            // recomputed by layout.
            LinePoint centerPoint = new LinePoint(y, l, y);
            points.add(centerPoint);
        }

        drawSmoothLine1(canvas, points, mTopLineColor, mCenterLineColor, mBottomLineColor, true,false);
    }

    /**
     * Changes nothing until the next layout pass recomputes point heights; the cached line
     * gradient keeps the height it was first built with.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.mShowIndicator = showIndicator;
    }

    /**
     * 计算点的Y轴坐标
     */
    private float calculateCoordinateY(Float s, float defaultValue) {
        float y;

        if (mShowIndicator) {
            float indicatorHeight = dp2px(20);
            y = mPointRadius
                    + (1
                            - (s - mMinNumber) / (mMaxNumber - mMinNumber))
                            * (getHeight() - indicatorHeight - mPointRadius * 2);

            if (y > getHeight() - indicatorHeight - mPointRadius) {
                y = getHeight() - indicatorHeight - mPointRadius;
            }
        } else {
            y = mPointRadius
                    + (1
                            - (s - mMinNumber) / (mMaxNumber - mMinNumber))
                            * (getHeight() - mPointRadius * 2);

            if (y > getHeight() - mPointRadius) {
                y = getHeight() - mPointRadius;
            }
        }

        if (y < 0) {
            y = mPointRadius;
        }

        return y;
    }

    public void notifyDatasetChanged() {
        // Redraws whenever a point list is held, even an empty one.
        if (mPointDatas != null) {
            invalidate();
        }
    }

    /**
     * 数据源
     * 
     */
    public static class LinePoint implements Point {

        /**
         * x and y are pixel coordinates; o keeps the raw data value from which layout recomputes
         * y.
         */
        public double x, y, o;

        public LinePoint(double o, double x, double y) {
            this.o = o;
            this.x = x;
            this.y = y;
        }

        @Override
        public double getX() {
            return x;
        }

        /**
         * Returns the pixel y, not the raw value; use getFloatO for the raw value.
         */
        @Override
        public double getY() {
            return y;
        }

        public float getFloatX() {
            return (float) x;
        }

        public float getFloatY() {
            return (float) y;
        }

        public float getFloatO() {
            return (float) o;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        mScrollable = ss.scrollable;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollable = mScrollable;
        return ss;
    }

    /**
     * Writes the flag after the parent's state as 1 or 0, and the Parcel constructor reads it back
     * in that same order.
     */
    static class SavedState extends BaseSavedState {
        boolean scrollable;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollable = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.scrollable ? 1 : 0);
        }

        /**
         * Parcelable lookup goes through this field to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private GestureDetector gestureDetector;
    /**
     * Pixels added to every x in drawSmoothLine; onScroll keeps it between 0 and the last point's
     * x minus the view width.
     */
    private float scrollOffset = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures go to the detector only when scrolling is enabled and the list holds at least
        // width / mIntervalPx points; every other case falls back to the standard View handling.
        if (scrollable) {
            if (mPointDatas != null && mPointDatas.size() >= getWidth() / mIntervalPx) {

                if (gestureDetector.onTouchEvent(event)) {

                    return true;
                }

                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        
        return false;
    }

    private boolean scrollable = true;
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous x minus the current x, so dragging right makes it negative and
        // raises the offset. With last x 1000 and width 400 the offset is capped at 600.
        scrollOffset -= distanceX;

        // Reads the last point, so the list must be non-empty whenever scroll callbacks arrive.
        float max = mPointDatas.get(mPointDatas.size() - 1).getFloatX() - getWidth();

        if (scrollOffset <= 0) {
            scrollOffset = 0;
        } else if (scrollOffset > max){
                scrollOffset = max;
        }
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not consumed, so a drag stops where the finger lifts and computeScroll has no
        // animation to advance.
        return false;
    }

    @Override
    public void computeScroll() {
    }
    
}
