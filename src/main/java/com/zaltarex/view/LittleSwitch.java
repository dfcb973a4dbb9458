/*
 * Draws a two-state switch as a background, a centred label and a thumb drawable, all placed from
 * one horizontal offset, scoll, which runs from 0 (off) to width*61/129 (on). Touch events reach
 * onTouchEvent first, which settles the final state on ACTION_UP, and then go to a GestureDetector
 * whose onScroll callback drags the offset while the finger moves. setChecked, the one-shot layout
 * listener, the drag and the release all rewrite the offset and the label layout, and onDraw only
 * reads them. The change listener is called from the release path only, and only when the state
 * actually flips.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltarex.sport.R;

/**
 * 开关控件
 * 
 */
public class LittleSwitch extends View implements GestureDetector.OnGestureListener {
    /** TRUE文字 */
    private String strTrue = "";
    /** FALSE文字 */
    private String strFalse = "";
    /** 初始化 */
    private boolean init = false;
    /** 拖动图标Drawable * */
    private Drawable thumb;
    /**
     * Cached view size in pixels, filled by the first global layout or by onDraw while still zero;
     * every on-position offset is derived from width.
     */
    private int height, width;
    /** 文字大小 */
    private int textSizeSp = 15;
    /** 文字颜色 */
    private int textColor = 0xffffffff;
    /**
     * Last text passed to makeLayout, so setTextSize and setTextColor can rebuild the label that
     * is currently shown.
     */
    private String lastText = "";
    /** 是否移动 */
    private boolean isScoll = false;
    /** CheckedChange即 是开还是关 */
    private boolean mChecked = false;
    /** MOVE */
    private float scoll = 0;
    /** Draw方面 背景是否还原为关闭 */
    private boolean isBackOff = false;
    /** Draw方面 背景是否还原为打开 */
    private boolean isBackOn = false;
    /**
     * Called only from onTouchEvent; setChecked changes the state without notifying it.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /** move方面 */
    private GestureDetector detector;
    private TextPaint mTextPaint;
    /**
     * Label drawn by onDraw; every makeLayout call replaces it along with mTextPaint.
     */
    private Layout mTextLayout;

    /**
     * 值发生变化 的监听器
     * 
     */
    public interface OnCheckedChangeListener {
        /**
         * 改变 回调 isChecked为别人的引用
         * 
         * @param buttonView
         * @param isChecked
         */
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public LittleSwitch(Context context) {
        super(context);
        init();
    }

    public LittleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LittleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setStringTrue(String strTrue) {
        this.strTrue = strTrue;
    }

    public void setStringFalse(String strFalse) {
        this.strFalse = strFalse;
    }

    /**
     * 是否是开 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
     * 
     * @return
     */
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Takes sp; the value is converted to pixels inside makeLayout, and the label is rebuilt at
     * once so the next draw uses the new size.
     */
    public void setTextSize(int size) {
        textSizeSp = size;
        mTextLayout = makeLayout(lastText);
    }

    public void setTextColor(int color) {
        textColor = color;
        mTextLayout = makeLayout(lastText);
    }

    private void init() {
        // 设置背景
        setBackgroundResource(R.drawable.little_switch_background);
        // 禁止音效
        setSoundEffectsEnabled(false);
        // This overload sets the drawable's bounds to its minimum size, which onDraw later scales
        // to the view height.
        setThumbDrawable(getResources().getDrawable(
                R.drawable.little_switch_thumb));
        // strTrue still holds its empty initial value during construction, so this is a
        // placeholder until the layout listener below picks the label for the current state.
        mTextLayout = makeLayout(strTrue);
        detector = new GestureDetector(getContext(), this);
        // 监听器获取高宽，先行初始化
        ViewTreeObserver observer = getViewTreeObserver();
        // The size is unknown until layout, so the first global layout records it and places the
        // thumb; the init flag makes later layout passes skip this work.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (init == false) {
                    width = getWidth();
                    height = getHeight();
                    // 打开或者关闭状态
                    if (mChecked == false) {
                        scoll = 0;
                        mTextLayout = makeLayout(strFalse);
                    } else {
                        // The on position is 61/129 of the width, so for a width of 258 px the
                        // thumb sits 122 px from the left.
                        scoll = width * 61f / 129f;
                        mTextLayout = makeLayout(strTrue);
                    }
                    init = true;
                }
            }
        });
    }

    /**
     * Resolves a resource id and gives the drawable its minimum-size bounds, the unscaled size
     * onDraw expects.
     */
    public void setThumbDrawable(int xmlRes) {
        thumb = getResources().getDrawable(xmlRes);
        thumb.setBounds(0, 0, thumb.getMinimumWidth(),
                thumb.getMinimumHeight());
    }

    public void setThumbDrawable(Drawable drawable) {
        thumb = drawable;
        thumb.setBounds(0, 0, thumb.getMinimumWidth(),
                thumb.getMinimumHeight());
    }

    /**
     * Builds a centred StaticLayout whose width is the text length plus one, times the text size
     * in pixels. For example, two characters at 15 sp on a screen that scales sp by 2 give 30 px
     * per character and a 90 px layout. It also replaces lastText and mTextPaint as side effects.
     */
    private Layout makeLayout(String text) {
        // 空字符串处理
        if (text == null) {
            text = "";
        }
        // 记住原来的字符串，改变大小之后需要用
        lastText = text;
        mTextPaint = new TextPaint();
        // 文本大小
        mTextPaint
                .setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        textSizeSp, getResources().getDisplayMetrics()));
        // 文本颜色
        mTextPaint.setColor(textColor);
        return new StaticLayout(text, mTextPaint,
                (int) ((text.length() + 1) * TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources()
                                .getDisplayMetrics())), Layout.Alignment.ALIGN_CENTER,
                1, 0, true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // 容错
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
            if (mChecked) {
                scoll = width * 61f / 129f;
            } else {
                scoll = 0;
            }
        }
        // canvas平移确定位置
        if (mTextLayout != null) {
            // The label centre sits at 0.75*width minus scoll, so it slides left as the thumb
            // moves right. With width 200, scoll 0 and a 90 px layout, it starts at x = 150 - 45 =
            // 105.
            canvas.translate(-scoll + 0.75f * width - 0.5f
                    * mTextLayout.getWidth(),
                    height / 2 - mTextLayout.getHeight() / 2);
            mTextLayout.draw(canvas);
        }
        canvas.restore();
        // Restoring and saving again keeps the text translation apart from the thumb's scale. The
        // thumb is scaled by s = height / minimum height to fill the view height, and its
        // translation is divided by s so the on-screen shift still equals scoll. For example,
        // height 60, minimum 30 and scoll 61 give s = 2 and a translate of 30.5 units, which is 61
        // px on screen.
        canvas.save();
        // 绘制滑动块
        if (thumb != null) {
            // 滑动部分长宽一致
            canvas.scale(1f * height / thumb.getMinimumHeight(), 1f * height
                    / thumb.getMinimumHeight());
            // 滑动部分位移与滑动位置成比例
            canvas.translate(scoll / (1f * height / thumb.getMinimumHeight()),
                    0);
            thumb.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Jumps the thumb and label to the end position and redraws without calling the listener.
     * Before the first layout, width is 0, so the on offset stays 0 until onDraw or the layout
     * listener recomputes it.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mChecked) {
            scoll = width * 61f / 129f;
            mTextLayout = makeLayout(strTrue);
            setBackgroundResource(R.drawable.little_switch_background);
        } else {
            scoll = 0;
            mTextLayout = makeLayout(strFalse);
            setBackgroundResource(R.drawable.little_switch_background);
        }
        invalidate();
    }

    /**
     * Release is handled here first, then every event, ACTION_UP included, goes to the
     * GestureDetector. onDown returning true keeps the gesture's later events coming to this view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the parent, such as a scrolling list, from taking over the horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean result;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean checked;
            if (isScoll) {
                // 如果曾经滑动过
                isScoll = false;
                // After a drag, release snaps by position. With width 200, offsets below 50 px go
                // off, and offsets from 50 px up snap to about 94.6 px and on.
                if (scoll < width / 4.0f) {
                    // 四分之一移动，直接为关
                    scoll = 0;
                    checked = false;
                    mTextLayout = makeLayout(strFalse);
                    setBackgroundResource(R.drawable.little_switch_background);
                } else {
                    // 滑动过，并且超四分之一 为开
                    scoll = width * 61f / 129f;
                    checked = true;
                    mTextLayout = makeLayout(strTrue);
                    setBackgroundResource(R.drawable.little_switch_background);
                }
            } else {
                // 如果之前没有滑动过，视为点击，切换状态
                if (mChecked) {
                    scoll = 0;
                    checked = false;
                    mTextLayout = makeLayout(strFalse);
                    setBackgroundResource(R.drawable.little_switch_background);
                } else {
                    scoll = width * 61f / 129f;
                    checked = true;
                    mTextLayout = makeLayout(strTrue);
                    setBackgroundResource(R.drawable.little_switch_background);
                }
            }
            invalidate();
            // 状态改变时才回调
            if (mChecked != checked) {
                mChecked = checked;
                if (mOnCheckedChangeListener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
                }
            }
        }
        result = detector.onTouchEvent(event);
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event is what lets the detector receive the following moves and
        // deliver onScroll.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Flings and taps get no handling here; the ACTION_UP branch in onTouchEvent decides the
        // outcome.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        isScoll = true;
        // distanceX is the previous x minus the current x, so subtracting it moves the offset
        // right as the finger moves right; the offset is then clamped to [0, width*61/129].
        scoll -= distanceX;
        if (scoll <= 0) {
            scoll = 0;
        }
        if (scoll < (width / 4.0f)) {
            mTextLayout = makeLayout(strTrue);
            // isBackOn and isBackOff make the background reset run once per crossing of the
            // quarter-width mark rather than on every move; at exactly width/4 neither branch
            // runs.
            isBackOff = false;
            if (isBackOn == false) {
                isBackOn = true;
                setBackgroundResource(R.drawable.little_switch_background);
            }
        }
        if (scoll >= width * 61f / 129f) {
            scoll = width * 61f / 129f;
        }
        if (scoll > (width / 4.0f)) {
            mTextLayout = makeLayout(strFalse);
            isBackOn = false;
            if (isBackOff == false) {
                isBackOff = true;
                setBackgroundResource(R.drawable.little_switch_background);
            }
        }
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
