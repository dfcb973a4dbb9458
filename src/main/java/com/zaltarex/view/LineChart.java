/*
 * Draws a line chart of numeric points, with each value above its point and a label below a
 * horizontal base line, and lets the user drag or fling through it when there are more points than
 * fit in the view. setData stores the list, and notifyDatasetChanged finds the smallest and
 * largest numbers, which calculateCoordinateY uses to turn each number into a height. onDraw calls
 * draw1 when every point fits in screenSize slots; otherwise it calls draw2, which draws only the
 * slots near scrollOffset. Touches pass through a GestureDetector to onScroll and onFling, which
 * change scrollOffset either directly or through an OverScroller that computeScroll reads. The
 * style setters only store values, which the next draw reads.
 */
package com.zaltarex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own gesture listener, so the detector built in init calls back into this view's
 * onDown, onScroll and onFling.
 */
public class LineChart extends View implements GestureDetector.OnGestureListener {

    /**
     * 折线图数据源
     */
    private List<? extends Point> mPointDatas;

    //渐变开始色值
    private int mLinearGradientStartColor = 0xFF2A2A2A;
    //渐变结束色值
    private int mLinearGradientEndColor = 0xFF333333;
    /**
     * Uses the default locale; each draw pass sets it to whole numbers without grouping before
     * formatting.
     */
    private NumberFormat nf;
    /**
     * 一屏显示折线数
     */
    private int screenSize = 5;
    /**
     * 每个点占用的宽度
     */
    private int itemWidth = 0;

    /**
     * 当前滑动的偏移值
     */
    private float scrollOffset = Integer.MIN_VALUE;

    private Paint mPaint;
    private Paint mGradientPaint;
    private Path mLinePath; //折线路径
    private Path mGradientPath;//渐变色路径
    private Path mPointPath;//圆点路径
    private Path mClipPath;//圆点大圆路径
    //渐变色
    private LinearGradient mLinearGradient;

    private float mLabelTextSize = 0;
    private float mNumberTextSize = 0;

    private TextPaint mTextPaint;

    private GestureDetector gestureDetector;
    private OverScroller scroller;

    private PointComparator pointComparator;
    /**
     * max/min 之间的差值
     */
    private float distance = 0f;

    /**
     * Total content width, set only in draw2; scrolling and flinging clamp the offset to realWidth
     * minus the view width.
     */
    private float realWidth;

    private Point max;
    private Point min;

    private float lineStrokeWidth = 0f;
    private int mLineColor = 0xffffffff;
    private int mPointColor = 0xffffffff;
    private int mXLineColor = 0xFF888888;
    private float mXLineWidth = 0f;
    private int mLabelTextColor = 0xFF888888;
    private int mNumberTextColor = 0xffffffff;
    private float mPointRadius = 0f;

    /**
     * Namespace under which init looks up the three boolean XML attributes.
     */
    private static final String namespace = "http://www.zaltarex.cn";

    private boolean scrollable = true;
    private boolean showShadow = true;
    private boolean showBaseLine = false;

    private Typeface mNumberTextTypeface, mLabelTextTypeface;

    public LineChart(Context context) {
        super(context);
        init(null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    /**
     * Attributes are read only from the namespace above, and any missing attribute keeps its
     * default. Stroke widths, radius and text sizes are converted from dp and sp once here, at
     * construction.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            scrollable = attrs.getAttributeBooleanValue(namespace, "scrollable", true);
            showShadow = attrs.getAttributeBooleanValue(namespace, "showShadow", true);
            showBaseLine = attrs.getAttributeBooleanValue(namespace, "showBaseLine", false);
        }

        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new OverScroller(getContext(), new AccelerateDecelerateInterpolator());

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画笔宽度
        lineStrokeWidth = dp2px(2);
        mXLineWidth = dp2px(1);
        mPointRadius = dp2px(4);
        mLabelTextSize = sp2px(12);
        mNumberTextSize = sp2px(12);
        nf = NumberFormat.getInstance();
    }


    /**
     * 设置折线图数据
     *
     * @param datas
     */
    public void setData(List<? extends Point> datas) {
        // A null list is ignored, so the previous data and scroll position stay.
        if (datas != null) {
            // A different list object resets the scroll position, so draw2 jumps back to the last
            // points. Passing the same list again after changing its contents keeps the current
            // position.
            if (datas != mPointDatas) {
                scrollOffset = Integer.MIN_VALUE;
            }
            mPointDatas = datas;
            //刷新数据
            notifyDatasetChanged();
        }
    }

    /**
     * 是否显示阴影
     *
     * @param showShadow
     */
    public void setShowShadow(boolean showShadow) {
        // No redraw is requested here; the flag is read on the next onDraw, as with the other
        // style setters.
        this.showShadow = showShadow;
    }


    /**
     * 设置线性渐变
     */
    public void setLinearGradientColor(int start, int end) {
        // Read only when mLinearGradient is first created in draw1 or draw2.
        mLinearGradientStartColor = start;
        mLinearGradientEndColor = end;
    }

    /**
     * 关键点线条颜色
     *
     * @param color
     */
    public void setLineColor(int color) {
        mLineColor = color;
    }

    /**
     * 标签字体大小
     *
     * @param unitTextSize
     */
    public void setLabelTextSize(float unitTextSize) {
        // The argument is in sp and is stored in pixels.
        mLabelTextSize = sp2px(unitTextSize);
    }

    /**
     * 数字字体大小
     *
     * @param numberTextSize
     */
    public void setNumberTextSize(float numberTextSize) {
        mNumberTextSize = sp2px(numberTextSize);
    }

    /**
     * 点的颜色
     *
     * @param pointColor
     */
    public void setPointColor(int pointColor) {
        mPointColor = pointColor;
    }

    /**
     * 点的半径（大小）
     *
     * @param pointRadius
     */
    public void setPointRadius(float pointRadius) {
        // The argument is in dp and is stored in pixels.
        mPointRadius = dp2px(pointRadius);
    }

    /**
     * x轴颜色
     *
     * @param xLineColor
     */
    public void setXLineColor(int xLineColor) {
        mXLineColor = xLineColor;
    }

    /**
     * x 轴粗细
     *
     * @param xLineWidth
     */
    public void setXLineWidth(float xLineWidth) {
        mXLineWidth = dp2px(xLineWidth);
    }

    public void setLabelTextColor(int labelTextColor) {
        mLabelTextColor = labelTextColor;
    }

    public void setNumberTextColor(int numberTextColor) {
        mNumberTextColor = numberTextColor;
    }

    /**
     * 设置标签和数字字体大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        mNumberTextSize = sp2px(textSize);
        mLabelTextSize = sp2px(textSize);
    }


    /**
     * 设置标签和数字字体颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        mNumberTextColor = textColor;
        mLabelTextColor = textColor;
    }

    /**
     * 设置字体
     *
     * @param typeface
     */
    public void setTextTypeface(Typeface typeface) {
        this.mNumberTextTypeface = typeface;
        this.mLabelTextTypeface = typeface;
    }

    public void setNumberTextTypeface(Typeface numberTypeface) {
        this.mNumberTextTypeface = numberTypeface;
    }

    public void setLabelTextTypeface(Typeface labelTypeface) {
        this.mLabelTextTypeface = labelTypeface;
    }

    /**
     * Scales by display density; for example, 2 dp at density 3 gives 6 px.
     */
    private final float dp2px(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Scales by density and by the user's font scale.
     */
    private final float sp2px(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dip,
                getContext().getResources().getDisplayMetrics());
    }


    public void setScreenSize(int screenSize) {
        // itemWidth is not recomputed here; it changes at the next onMeasure.
        this.screenSize = screenSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division, for example 1080 / 5 = 216. A screenSize of 0 throws
        // ArithmeticException. The measured width can still be 0, so the draw methods
        // recompute itemWidth when it is 0.
        itemWidth = getMeasuredWidth() / screenSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw1 lays out a list that fits with no scrolling, and draw2 handles longer lists with a
        // scroll offset.
        if (mPointDatas != null && mPointDatas.size() != 0) {
            if (mPointDatas.size() <= screenSize) {
                draw1(canvas);
            } else {
                draw2(canvas);
            }
        } else {
            // With no data, only the base line is drawn, at the same height the draw methods use
            // for the axis.
            if (showBaseLine) {
                mTextPaint.setTextSize(mLabelTextSize);
                // The label line height, descent minus ascent, is the unit for every vertical
                // position in this view.
                float mTextLabelHeight = mTextPaint.descent() - mTextPaint.ascent();
                int height = getHeight();
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mXLineWidth);
                mPaint.setColor(mXLineColor);
                canvas.drawLine(0, height - mTextLabelHeight * 1.4f, getWidth(), height - mTextLabelHeight * 1.4f, mPaint);
            }
        }
    }

    /**
     * 计算y坐标
     *
     * @param self            计算点
     * @param viewHeight      View的高度
     * @param mTextLabelHeight 标签高度
     * @param noDataDefaultY  没有数据默认的显示Y
     * @return Y坐标
     */
    public float calculateCoordinateY(Point self, float viewHeight, float mTextLabelHeight, float noDataDefaultY) {
        float y;
        // Values map linearly between a top at 2.2 label heights and a bottom 5 label heights
        // above the view bottom. For example, with a label height of 40 and a view height of 600,
        // the maximum lands at y 88, the minimum at 488 and the midpoint at 288; the axis sits
        // lower, at 544.
        if (min != null && distance != 0) {
            float ave = ((self.getNumber() - min.getNumber()) / distance);
            y = mTextLabelHeight * 2.2f + (1.0f - ave) * (viewHeight - mTextLabelHeight * 5);
        } else {
            y = noDataDefaultY;
        }
        return y;
    }

    /**
     * 数据集更新
     */
    public void notifyDatasetChanged() {
        // An empty list keeps max, min and distance from the previous data.
        if (mPointDatas != null && mPointDatas.size() > 0) {
            // Created once and reused for every later update.
            if (pointComparator == null)
                pointComparator = new PointComparator();
            // Only getNumber is compared, so when several points tie, which one is kept does not
            // change distance or the layout.
            max = Collections.max(mPointDatas, pointComparator);
            min = Collections.min(mPointDatas, pointComparator);
            distance = max.getNumber() - min.getNumber();
        }
        invalidate();
    }

    /**
     * Draws every point in the first size slots, starting from the left edge; scrollOffset is
     * ignored.
     */
    private void draw1(Canvas canvas) {
        mTextPaint.setTextSize(mLabelTextSize);
        float mTextLabelHeight = mTextPaint.descent() - mTextPaint.ascent();
        float startX = 0;
        float startY;
        float firstX = 0;
        float stopX = 0;
        float stopY = 0;
        int width = getWidth();
        int height = getHeight();
        // Falls back to the laid-out width if onMeasure left the slot width at zero.
        if (itemWidth == 0) {
            itemWidth = width / screenSize;
        }
        // The paths are reused across draws and reset each time, so nothing from an earlier frame
        // carries over.
        if (mLinePath == null) {
            mLinePath = new Path();
        }
        mLinePath.reset();
        if (mClipPath == null)
            mClipPath = new Path();
        mClipPath.reset();
        if (mGradientPath == null) {
            mGradientPath = new Path();
        }
        mGradientPath.reset();
        if (mPointPath == null) {
            mPointPath = new Path();
        }
        mPointPath.reset();
        if (nf == null) {
            nf = NumberFormat.getInstance();
        }
        // Numbers are shown rounded to whole values without separators; for example, 1234.6
        // becomes "1235".
        nf.setMaximumFractionDigits(0);
        nf.setGroupingUsed(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineStrokeWidth);
        int size = mPointDatas.size();

        // A single point sits at the center of the first slot and at half the view height. It has
        // no line or shadow, and calculateCoordinateY is not used.
        if (size == 1) {
            Point point = mPointDatas.get(0);
            startX = itemWidth / 2f;
            startY = height / 2f;
            //绘制数字
            String nums = String.valueOf(nf.format(point.getNumber()));
            mTextPaint.setTextSize(mNumberTextSize);
            mTextPaint.setColor(mNumberTextColor);
            if (mNumberTextTypeface != null) {
                mTextPaint.setTypeface(mNumberTextTypeface);
            }
            canvas.drawText(nums, startX - mTextPaint.measureText(nums) / 2, startY - mPointRadius * 2.5f, mTextPaint);

            //绘制文字
            String labels = String.valueOf(point.getLabel());
            mTextPaint.setTextSize(mLabelTextSize);
            mTextPaint.setColor(mLabelTextColor);
            if (mLabelTextTypeface != null) {
                mTextPaint.setTypeface(mLabelTextTypeface);
            } else {
                mTextPaint.setTypeface(null);
            }
            canvas.drawText(labels, startX - mTextPaint.measureText(labels) / 2, height - mTextLabelHeight * 0.4f, mTextPaint);
            //绘制圆点
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mPointColor);
            canvas.drawCircle(startX, startY, mPointRadius, mPaint);
            //绘制X轴
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mXLineWidth);
            mPaint.setColor(mXLineColor);
            canvas.drawLine(0, height - mTextLabelHeight * 1.4f, getWidth(), height - mTextLabelHeight * 1.4f, mPaint);

        } else {
            int i;
            for (i = 0; i < size; i++) {
                Point point = mPointDatas.get(i);
                // itemWidth / 2 is integer division; for example, slot 2 with width 216 is centred
                // at x 540.
                startX = i * itemWidth + itemWidth / 2;
                startY = calculateCoordinateY(point, height, mTextLabelHeight, height / 2f);
                if (i == 0) {
                    firstX = startX;
                    mLinePath.moveTo(startX, startY);
                    mGradientPath.moveTo(startX, startY);
                } else {
                    mLinePath.lineTo(startX, startY);
                    mGradientPath.lineTo(startX, startY);
                }
                //绘制数字
                String nums = String.valueOf(nf.format(point.getNumber()));

                mTextPaint.setTextSize(mNumberTextSize);
                mTextPaint.setColor(mNumberTextColor);
                // When no number typeface is set, the paint keeps the typeface the label step last
                // set, either null or the label typeface.
                if (mNumberTextTypeface != null) {
                    mTextPaint.setTypeface(mNumberTextTypeface);
                }
                canvas.drawText(nums, startX - mTextPaint.measureText(nums) / 2, startY - mPointRadius * 2.5f, mTextPaint);

                //绘制文字
                String labels = String.valueOf(point.getLabel());
                mTextPaint.setTextSize(mLabelTextSize);
                mTextPaint.setColor(mLabelTextColor);
                if (mLabelTextTypeface != null) {
                    mTextPaint.setTypeface(mLabelTextTypeface);
                } else {
                    mTextPaint.setTypeface(null);
                }
                canvas.drawText(labels, startX - mTextPaint.measureText(labels) / 2, height - mTextLabelHeight * 0.4f, mTextPaint);

                // Remembers the last point, where the shadow path turns down and where the final
                // point is filled.
                stopX = startX;
                stopY = startY;
                //圆点
                mPointPath.addCircle(startX, startY, mPointRadius, Path.Direction.CW);

                // A circle of twice the point radius, later used to cut the line away around each
                // point.
                mClipPath.addCircle(startX, startY, mPointRadius * 2, Path.Direction.CW);

            }

            // Runs the shadow path from the last point down to the axis, back to the first point's
            // x and closed, so it fills the area under the line.
            if (showShadow) {
                //绘制渐变色
                mGradientPaint.setStyle(Paint.Style.FILL);
                if (mLinearGradient == null) {
                    mLinearGradient = new LinearGradient(0, 0, 0, getHeight(),
                            mLinearGradientStartColor, mLinearGradientEndColor, Shader.TileMode.MIRROR);
                }
                mGradientPaint.setShader(mLinearGradient);
                mGradientPath.lineTo(stopX, height - mTextLabelHeight * 1.4f);
                mGradientPath.lineTo(firstX, height - mTextLabelHeight * 1.4f);
                mGradientPath.close();
                canvas.drawPath(mGradientPath, mGradientPaint);
            }

            //绘制X轴
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mXLineWidth);
            mPaint.setColor(mXLineColor);
            canvas.drawLine(0, height - mTextLabelHeight * 1.4f, getWidth(), height - mTextLabelHeight * 1.4f, mPaint);

            //绘制圆点
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mPointColor);
            mPaint.setStrokeWidth(lineStrokeWidth);
            // The points are drawn as stroked rings with the line's stroke width.
            canvas.drawPath(mPointPath, mPaint);
            //已画到最后一个点时，将其填充
            if (i == size) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(stopX, stopY, mPointRadius, mPaint);
            }
            //绘制曲线
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mLineColor);
            // Clipping with DIFFERENCE leaves the line out within twice the radius of every point,
            // so a gap separates line and rings; restore removes the clip for later drawing.
            canvas.save();
            canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
            canvas.drawPath(mLinePath, mPaint);
            canvas.restore();
        }
    }

    /**
     * Draws only the slots around the scrolled window, shifting every x by scrollOffset.
     */
    private void draw2(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (itemWidth == 0) {
            itemWidth = width / screenSize;
        }
        //总宽度
        realWidth = mPointDatas.size() * itemWidth;
        // On the first pass after new data, the offset is set to show the last screen, for example
        // 2592 - 1080 = 1512. A redraw is requested, and nothing is drawn in this pass.
        if (scrollOffset == Integer.MIN_VALUE) {
            scrollOffset = realWidth - width;
            invalidate();
        } else {
            mTextPaint.setTextSize(mLabelTextSize);
            float mTextLabelHeight = mTextPaint.descent() - mTextPaint.ascent();
            float startX = 0;
            float startY;
            float firstX = 0;
            float stopX = 0;
            float stopY = 0;

            if (mLinePath == null) {
                mLinePath = new Path();
            }
            mLinePath.reset();
            if (mGradientPath == null) {
                mGradientPath = new Path();
            }
            mGradientPath.reset();
            if (mPointPath == null) {
                mPointPath = new Path();
            }
            mPointPath.reset();
            if (mClipPath == null)
                mClipPath = new Path();
            mClipPath.reset();
            if (nf == null) {
                nf = NumberFormat.getInstance();
            }
            nf.setMaximumFractionDigits(0);
            nf.setGroupingUsed(false);


            int size = mPointDatas.size();
            // The slot under the left edge; for example, 1512 / 216 = 7.
            int indexOffset = (int) (scrollOffset / itemWidth);
            int startIndexOffset = indexOffset;
            // An exclusive end covering screenSize plus two slots, so partly visible slots at both
            // edges are drawn; the loop also stops at the list end.
            int endIndexOffset = startIndexOffset + screenSize + 2;
            // An offset outside the list draws nothing this pass, but a running fling still
            // advances.
            if (indexOffset >= size || indexOffset < 0) {
                computeScroll();
                return;
            }
            // Starts one slot further left, so the line enters from the left edge instead of
            // beginning at the first fully visible point.
            if (indexOffset > 0) {
                indexOffset -= 1;
            }
            int i;
            for (i = indexOffset; i < endIndexOffset; i++) {
                if (i > size - 1) {
                    break;
                }
                Point point = mPointDatas.get(i);
                // Converts content x to view x; for example, slot 6 at offset 1512 gives 6*216 +
                // 108 - 1512 = -108, just off the left edge.
                startX = i * itemWidth + itemWidth / 2 - scrollOffset;
                startY = calculateCoordinateY(point, height, mTextLabelHeight, height / 2f);

                if (i == indexOffset) {
                    firstX = startX;
                    mLinePath.moveTo(startX, startY);
                    mGradientPath.moveTo(startX, startY);
                } else {
                    mLinePath.lineTo(startX, startY);
                    mGradientPath.lineTo(startX, startY);
                }
                //绘制数字
                String nums = String.valueOf(nf.format(point.getNumber()));

                mTextPaint.setTextSize(mNumberTextSize);
                mTextPaint.setColor(mNumberTextColor);
                if (mNumberTextTypeface != null) {
                    mTextPaint.setTypeface(mNumberTextTypeface);
                }
                canvas.drawText(nums, startX - mTextPaint.measureText(nums) / 2, startY - mPointRadius * 2.5f, mTextPaint);

                //绘制文字
                String labels = String.valueOf(point.getLabel());
                mTextPaint.setTextSize(mLabelTextSize);
                mTextPaint.setColor(mLabelTextColor);
                if (mLabelTextTypeface != null) {
                    mTextPaint.setTypeface(mLabelTextTypeface);
                } else {
                    mTextPaint.setTypeface(null);
                }
                canvas.drawText(labels, startX - mTextPaint.measureText(labels) / 2, height - mTextLabelHeight * 0.4f, mTextPaint);

                stopX = startX;
                stopY = startY;
                // 圆点
                mPointPath.addCircle(startX, startY, mPointRadius, Path.Direction.CW);

                mClipPath.addCircle(startX, startY, mPointRadius * 2, Path.Direction.CW);
            }
            if (showShadow) {
                //填充渐变色
                mGradientPaint.setStyle(Paint.Style.FILL);
                if (mLinearGradient == null) {
                    mLinearGradient = new LinearGradient(0, 0, 0, getHeight(),
                            mLinearGradientStartColor, mLinearGradientEndColor, Shader.TileMode.MIRROR);
                }
                mGradientPaint.setShader(mLinearGradient);
                mGradientPath.lineTo(stopX, height - mTextLabelHeight * 1.4f);
                mGradientPath.lineTo(firstX, height - mTextLabelHeight * 1.4f);
                mGradientPath.close();
                canvas.drawPath(mGradientPath, mGradientPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mXLineWidth);
            mPaint.setColor(mXLineColor);
            canvas.drawLine(0, height - mTextLabelHeight * 1.4f, getWidth(), height - mTextLabelHeight * 1.4f, mPaint);

            //绘制圆点
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mPointColor);
            mPaint.setStrokeWidth(lineStrokeWidth);
            canvas.drawPath(mPointPath, mPaint);
            //已画到最后一个点时，将其填充
            if (i == size) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(stopX, stopY, mPointRadius, mPaint);
            }
            //绘制曲线
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mLineColor);
            canvas.save();
            canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
            canvas.drawPath(mLinePath, mPaint);

            canvas.restore();
            // Advances any running fling, which posts another redraw until the scroller finishes.
            computeScroll();
        }
    }

    //设置了滚动效果的话
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrolling is off, gestures never reach onScroll or onFling.
        if (scrollable) {
            // The detector's result is returned as consumed; when it reports false, the event goes
            // to the default View handling.
            if (gestureDetector.onTouchEvent(event)) return true;
            else return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // When no fling is running this returns false and scrollOffset is left as it is.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }

            // Keeps the window from passing the last slot.
            if (scrollOffset > realWidth - getWidth()) {
                scrollOffset = realWidth - getWidth();
            }
            postInvalidate();
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Stops a running fling so a touch holds the chart still. Returning true lets the detector
        // go on to report scroll and fling for this gesture.
        scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is positive when the finger moves left, so the offset grows and later points
        // come into view.
        scrollOffset = scrollOffset + distanceX;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        if (scrollOffset > realWidth - getWidth()) {
            scrollOffset = realWidth - getWidth();
        }
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling starting at either end is not handled, and the event falls through to the
        // default handling.
        if (scrollOffset <= 0) {
            return false;
        }
        if (scrollOffset >= realWidth - getWidth()) {
            return false;
        }
        // Velocity is negated because the offset moves against the finger, and scaled by 1.2. The
        // horizontal range is 0 to realWidth minus the view width, and the vertical position stays
        // at 0.
        scroller.fling((int) scrollOffset, 0, -(int) (velocityX * 1.2f), 0, 0, (int) (realWidth - getWidth()), 0, 0);
        // Takes the first animation step at once, which posts the redraw that keeps the fling
        // going.
        computeScroll();
        return true;
    }

    /**
     * Carries only the scrollable flag across state saves; the data and the scroll offset are not
     * stored.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean scrollable;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the boolean as 1 or 0, in the same position writeToParcel wrote it after the
            // parent's state.
            scrollable = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(scrollable ? 1 : 0);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that did not come from onSaveInstanceState here goes to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        scrollable = ss.scrollable;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollable = scrollable;
        return ss;
    }

    /**
     * 折线图的数据点
     */
    public interface Point {
        /**
         * Sets the point's height and the whole number shown above it.
         */
        float getNumber();

        /**
         * Drawn centred under the point, below the axis.
         */
        String getLabel();

        String getUnit();
    }

    private class PointComparator implements Comparator<Point> {
        @Override
        public int compare(Point lhs, Point rhs) {
            // Orders points in ascending order of getNumber, returning 0 for equal numbers;
            // notifyDatasetChanged uses this order for max and min.
            return (lhs.getNumber() > rhs.getNumber() ? 1 : (lhs.getNumber() == rhs.getNumber() ? 0 : -1));
        }
    }
}
