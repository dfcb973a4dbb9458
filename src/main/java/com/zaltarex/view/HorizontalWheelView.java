/*
 * Draws a three-slot carousel of drawables: the current item large in the middle and its
 * neighbours smaller on white circles, on a shallow arc to each side, and can slide a set of bound
 * page views along with it. onTouchEvent records each tap, and the click listener tests it against
 * the side hit rectangles that onDraw last computed; a left tap runs startLeft, a right tap
 * startRight. Each starts a ValueAnimator that writes animatorValue and moves the bound views on
 * every frame, while onDraw derives item positions, circle radii and scales from that value. When
 * the animation ends, the unbounded index showDrawableNow moves by one and the listener is
 * notified. setDrawable must be called before the first draw.
 */
package com.zaltarex.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class HorizontalWheelView extends View {

    /**
     * Most recent transition animator; the click listener checks it so that no new transition
     * starts while one is running.
     */
    private ValueAnimator animatorNow;
    private Drawable leftArrayDrawable;
    private Drawable rightArrayDrawable;
    private Paint colorPaint;
    private Paint whitePaint;
    private Paint bgPaint;
    private Path starPath;
    private RectF leftRect, rightRect;
    private MotionEvent mEvent;

    /**
     * Its width is the slide distance for the bound views; both it and views must be set by
     * bindView before any page moves.
     */
    private View viewParent;
    private View[] views;
    private long AnimationLong = 200;
    private OnChangeListener lis;
    private ArrayList<Drawable> drawables;
    /**
     * Index of the centre item. It is never wrapped, so it can go negative or pass the item count,
     * and every reader reduces it modulo the list or array length.
     */
    private int showDrawableNow = 0;

    public HorizontalWheelView(Context context) {
        super(context);
        init();
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Allocates the reusable drawing objects and installs a click listener. OnClickListener
     * receives no coordinates, so the listener reads the side from the last touch that
     * onTouchEvent stored.
     */
    public void init() {
        leftRect = new RectF();
        rightRect = new RectF();
        starPath = new Path();

        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#59c2f1"));
        bgPaint.setAntiAlias(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rectangles use view-local coordinates, like MotionEvent.getX/getY, and stay
                // empty until the first onDraw, so taps before that do nothing.
                if (mEvent != null) {
                    int[] positon = new int[2];
                    getLocationOnScreen(positon);
                    int left = positon[0];
                    int top = positon[1];
                    if (leftRect.contains(mEvent.getX(), mEvent.getY())) {
                        // Taps during a running transition are ignored, so a second animator
                        // cannot read showDrawableNow before the first end handler has moved it.
                        if (animatorNow != null && animatorNow.isRunning()) {
                            return;
                        }
                        startLeft(0f);
                    }
                    if (rightRect.contains(mEvent.getX(), mEvent.getY())) {
                        if (animatorNow != null && animatorNow.isRunning()) {
                            return;
                        }
                        startRight(0f);
                    }
                }
            }
        });
    }

    public void setChangeListener(OnChangeListener lis) {
        this.lis = lis;
    }

    private float dp2px(float dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getContext().getResources().getDisplayMetrics());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is kept only so the click listener can read its position; returning super's
        // result keeps the normal click detection that invokes that listener.
        mEvent = event;
        return super.onTouchEvent(event);
    }

    /**
     * Transition progress read by onDraw: 0 at rest, rising to 1 during startRight and falling to
     * -1 during startLeft; its sign decides which slot gains an item and which loses one.
     */
    private float animatorValue = 0f;

    /**
     * 右手边点击.
     */
    public void startRight(float valule) {
        // Runs from the given start value to 1 over AnimationLong milliseconds; the click listener
        // passes 0.
        animatorNow = ValueAnimator.ofFloat(valule, 1f);
        animatorNow.setDuration(AnimationLong);
        animatorNow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatorValue = (float) animation.getAnimatedValue();
                if (viewParent != null && views != null) {
                    // Normalises the index into 0..length-1; with 3 views and showDrawableNow =
                    // -1, -1 % 3 is -1, which becomes 2.
                    int writeShowP = showDrawableNow % views.length;
                    if (writeShowP < 0) {
                        writeShowP += views.length;
                    }
                    if (views.length >= writeShowP) {
                        // The current page slides right by parent width times progress, and the
                        // previous page (index minus one, wrapped) follows one width behind,
                        // reaching x = 0 at progress 1.
                        views[writeShowP].setX(viewParent.getWidth() * animatorValue);
                        views[(writeShowP - 1 + views.length) % views.length]
                                .setX(viewParent.getWidth() * animatorValue - viewParent.getWidth());

                    }
                    viewParent.requestLayout();
                }
                invalidate();
            }
        });
        animatorNow.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (views != null) {
                    int writeShowP = showDrawableNow % views.length;
                    if (writeShowP < 0) {
                        writeShowP += views.length;
                    }
                    if (views.length >= writeShowP) {
                        // Both pages must be visible before they slide; other pages keep their
                        // visibility.
                        views[writeShowP].setVisibility(VISIBLE);
                        views[(writeShowP - 1 + views.length) % views.length].setVisibility(VISIBLE);
                    }
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 before the index moves makes the next onDraw show the resting
                // layout around the new centre.
                animatorValue = 0;
                invalidate();
                if (views != null) {
                    int writeShowP = showDrawableNow % views.length;
                    if (writeShowP < 0) {
                        writeShowP += views.length;
                    }
                    if (views.length >= writeShowP) {
                        views[writeShowP].setVisibility(INVISIBLE);
                    }
                }

                // Decrementing makes the former left item the centre, matching the slide that
                // carried it to the middle; the listener runs afterwards, so getPosition already
                // returns the new value.
                showDrawableNow--;
                if (lis != null) {
                    lis.onRightClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorNow.start();
    }

    /**
     * 左手边点击.
     */
    public void startLeft(float valule) {
        // Mirror of startRight: progress runs to -1, the current page slides left, the next page
        // (index plus one) follows one width to its right, and at the end the index is
        // incremented.
        animatorNow = ValueAnimator.ofFloat(valule, -1f);
        animatorNow.setDuration(AnimationLong);
        animatorNow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatorValue = (float) animation.getAnimatedValue();
                if (viewParent != null && views != null) {
                    int writeShowP = showDrawableNow % views.length;
                    if (writeShowP < 0) {
                        writeShowP += views.length;
                    }
                    if (views.length >= writeShowP) {
                        views[writeShowP].setX(viewParent.getWidth() * animatorValue);
                        views[(writeShowP + 1) % views.length]
                                .setX(viewParent.getWidth() * animatorValue + viewParent.getWidth());
                    }

                    viewParent.requestLayout();
                }
                invalidate();
            }
        });
        animatorNow.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (views != null) {
                    int writeShowP = showDrawableNow % views.length;
                    if (writeShowP < 0) {
                        writeShowP += views.length;
                    }
                    if (views.length >= writeShowP) {
                        views[writeShowP].setVisibility(VISIBLE);
                        views[(writeShowP + 1) % views.length].setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorValue = 0;
                invalidate();

                if (views != null) {
                    // Adding the length first lifts values only as low as minus the length; the
                    // sign check covers lower ones, e.g. -5 with 3 views gives -2, then 1.
                    int writeShowP = (showDrawableNow + views.length) % views.length;
                    if (writeShowP < 0) {
                        writeShowP += views.length;
                    }
                    if (views.length >= writeShowP) {
                        views[writeShowP].setVisibility(INVISIBLE);
                    }
                }

                showDrawableNow++;
                if (lis != null) {
                    lis.onLeftClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorNow.start();
    }

    /**
     * Pages are indexed like the drawables but wrapped by their own array length; the parent's
     * width is read on every animation frame.
     */
    public void bindView(View parent, View... views) {
        this.viewParent = parent;
        this.views = views;
    }

    /**
     * Resolves each resource id and replaces the list contents; a null argument is ignored. If a
     * list was earlier passed to the other overload, that caller's list is cleared and refilled.
     */
    public void setDrawable(int... drawables) {
        if (drawables != null) {
            if (this.drawables == null) {
                this.drawables = new ArrayList<Drawable>();
            }
            this.drawables.clear();
            for (int d : drawables) {
                this.drawables.add(getContext().getResources().getDrawable(d));
            }
        }
    }

    /**
     * Stores the caller's list itself, so later changes to it affect drawing; null keeps the
     * current list.
     */
    public void setDrawable(ArrayList<Drawable> drawables) {
        if (drawables != null) {
            this.drawables = drawables;
        }
    }

    /**
     * Jumps without animation; p outside 0..size-1 is ignored, and drawables must already be set.
     * The page with the same index is shown at x = 0 and all others hidden, so pages and drawables
     * must share one order.
     */
    public void setPosition(int p) {
        if (p >= 0 && p < drawables.size()) {
            showDrawableNow = p;
            invalidate();
            if (views != null) {
                for (int i = 0; i < views.length; i++) {
                    if (i == p) {
                        views[i].setVisibility(VISIBLE);
                        views[i].setX(0);
                    } else {
                        views[i].setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Wraps the unbounded index by the drawable count; showDrawableNow = -1 with 4 drawables gives
     * -1 % 4 = -1, then 3.
     */
    public int getPosition() {
        int writeShowP = showDrawableNow % drawables.size();
        if (writeShowP < 0) writeShowP += drawables.size();
        return writeShowP;
    }

    /**
     * Same wrapping for any offset, so onDraw can ask for showDrawableNow - 2 through + 2 with no
     * bounds checks; the list must be non-empty.
     */
    private Drawable getDrawable(int p) {
        int writeShowP = p % drawables.size();
        if (writeShowP < 0) writeShowP += drawables.size();
        return drawables.get(writeShowP);
    }

    private void drawACircle(float centerX, float centerY, float randius, Canvas canvas) {
        canvas.drawCircle(centerX, centerY, randius, whitePaint);
    }

    /**
     * Expects bounds of (0, 0, height, height), as onDraw sets them. The translation puts that
     * square's centre on (centerX, centerY), and scaling about the square's centre shrinks the
     * item in place. Both saves are restored, so each call leaves the canvas unchanged.
     */
    private void drawADrawable(float centerX, float centerY, float scale, Drawable d, Canvas canvas) {
        canvas.save();
        canvas.translate(centerX - getHeight() / 2, centerY - getHeight() / 2);
        canvas.save();
        canvas.scale(scale, scale, getHeight() / 2, getHeight() / 2);
        d.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    private void drawStar(float l, float t, float r, float b, Canvas canvas, int color) {
        float top = t;
        float left = l;
        float right = r;
        float bottom = b;

        float width = right - left;
        float height = bottom - top;
        float padding = width / 12;
        float fenzhiY = height / 24;
        starPath.rewind();
        starPath.moveTo(left, top + height / 2 - fenzhiY);
        starPath.cubicTo(
                left + width / 3 + padding, top + height / 2,
                left + width / 2, top + height / 3,
                left + width / 2 + padding, top);

        starPath.cubicTo(
                left + width / 2 + padding, top + height / 3,
                right - width / 3, top + height / 2,
                right, top + height / 2);

        starPath.cubicTo(
                right - width / 3, bottom - height / 2,
                right - width / 2 + padding, bottom - height / 3,
                left + width / 2 + padding, bottom);

        starPath.cubicTo(
                left + width / 2 + padding, bottom - height / 3,
                left + width / 3 + padding, top + height / 2,
                left, top + height / 2 - fenzhiY);

        starPath.close();
        colorPaint.setColor(color);
        canvas.drawPath(starPath, colorPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height must be at least 2 px, since half the height is an integer divisor in the arc
        // radius below.
        super.onDraw(canvas);
        // Radius of the arc on which the side items are placed.
        float bigRandius = (getWidth() * getWidth() / 4 -
                (getHeight() / 2) * (getHeight() / 2) / 4) / (getHeight() / 2);
        Drawable drawableCenter = getDrawable(showDrawableNow);
        drawableCenter.setBounds(0, 0, getHeight(), getHeight());
        Drawable drawableLeft = getDrawable(showDrawableNow - 1);
        drawableLeft.setBounds(0, 0, getHeight(), getHeight());
        Drawable drawableRight = getDrawable(showDrawableNow + 1);
        drawableRight.setBounds(0, 0, getHeight(), getHeight());

        float center3X = getWidth() / 2;
        float center3Y = getHeight() / 2;

        // Side slots sit halfway between the view's left edge and the centre square's edge. With
        // width 400 and height 100 this is (200 - 50) / 2 = 75; the integer arc radius is 39375 /
        // 50 = 787, and y = 50 + 787 - sqrt(787² - 75²) ≈ 53.6, slightly below the centre line.
        float center1X = (getWidth() / 2 - getHeight() / 2) / 2;
        float center1Y = getHeight() / 2 + bigRandius - (float) Math.sqrt(bigRandius * bigRandius - center1X * center1X);

        float center4X = (getWidth() / 2 - getHeight() / 2) / 2;
        float center4Y = getHeight() / 2 + bigRandius - (float) Math.sqrt(bigRandius * bigRandius - center4X * center4X);
        // The right slot mirrors the left one across the vertical centre line, at the same height.
        center4X = getWidth() - center4X;


        // Hit areas are squares half the view height wide around each side slot, e.g. (50,
        // 28.6)-(100, 78.6) in the example above; they are recomputed on each draw, so the click
        // listener sees the current size.
        leftRect.set(center1X - getHeight() / 4, center1Y - getHeight() / 4, getHeight() / 4 + center1X, getHeight() / 4 + center1Y);
        rightRect.set(center4X - getHeight() / 4, center4Y - getHeight() / 4, getHeight() / 4 + center4X, getHeight() / 4 + center4Y);


        // Offset from the left slot to the centre; moveY is zero or negative because the side
        // slots never sit above the centre line. Scaled by the progress, it carries items between
        // slots.
        float moveX = center3X - center1X;
        float moveY = center3Y - center1Y;

        // Side items draw at scale 0.35 on circles of 0.4 times half the height, and the centre
        // item at 0.95 on a circle of half the height; transitions interpolate linearly between
        // these.
        float base = 0.05f;
        float scale = 0.4f - base;
        // Moving right, the item two before the centre grows from nothing in the left slot while
        // the left item travels to the centre, reaching radius h/2 and scale 0.95 at progress 1.
        if (animatorValue > 0) {
            Drawable d = getDrawable(showDrawableNow - 2);
            d.setBounds(0, 0, getHeight(), getHeight());

            drawACircle(center1X, center1Y, getHeight() / 2 * 0.4f * animatorValue, canvas);
            drawADrawable(center1X, center1Y, (scale) * animatorValue, d, canvas);
            drawACircle(animatorValue * moveX + center1X, animatorValue * moveY + center1Y, getHeight() / 2 * 0.4f + (getHeight() / 2 - getHeight() / 2 * 0.4f) * animatorValue, canvas);
            drawADrawable(center1X + animatorValue * (moveX), center1Y + animatorValue * (moveY), scale + (0.95f - scale) * animatorValue, drawableLeft, canvas);
        } else if (animatorValue < 0) {
            drawACircle(center1X, center1Y, getHeight() / 2 * 0.4f + getHeight() / 2 * 0.4f * animatorValue, canvas);
            drawADrawable(center1X, center1Y, scale + animatorValue * scale, drawableLeft, canvas);
        } else {
            drawACircle(center1X, center1Y, getHeight() / 2 * 0.4f, canvas);
            drawADrawable(center1X, center1Y, scale, drawableLeft, canvas);
        }

        // Mirror of the left slot: moving left, the item two after the centre grows at the right
        // slot while the right item travels to the centre. Subtracting v * moveY, with both
        // negative, lifts it up to the centre line.
        if (animatorValue < 0) {
            Drawable d = getDrawable(showDrawableNow + 2);
            d.setBounds(0, 0, getHeight(), getHeight());
            drawACircle(center4X, center4Y, -getHeight() / 2 * 0.4f * animatorValue, canvas);
            drawADrawable(center4X, center4Y, -(scale) * animatorValue, d, canvas);
            drawACircle(animatorValue * moveX + center4X, center4Y - animatorValue * moveY, getHeight() / 2 * 0.4f - (getHeight() / 2 - getHeight() / 2 * 0.4f) * animatorValue, canvas);
            drawADrawable(center4X + animatorValue * (moveX), center4Y - animatorValue * (moveY), scale - (0.95f - scale) * animatorValue, drawableRight, canvas);
        } else if (animatorValue > 0) {
            drawACircle(center4X, center4Y, getHeight() / 2 * 0.4f - getHeight() / 2 * 0.4f * animatorValue, canvas);
            drawADrawable(center4X, center4Y, scale - animatorValue * scale, drawableRight, canvas);
        } else {
            drawACircle(center4X, center4Y, getHeight() / 2 * 0.4f, canvas);
            drawADrawable(center4X, center4Y, scale, drawableRight, canvas);
        }
        // Drawn last so the centre item covers any side item it overlaps. The absolute progress
        // makes it drop toward side-slot height whichever way it moves, landing exactly on a side
        // slot at ±1.
        drawACircle(animatorValue * moveX + center3X, Math.abs(animatorValue * moveY) + center3Y, getHeight() / 2 - (getHeight() / 2 - getHeight() / 2 * 0.4f) * Math.abs(animatorValue), canvas);
        drawADrawable(center3X + animatorValue * moveX, center3Y + Math.abs(animatorValue * moveY), 0.95f - (0.95f - scale) * Math.abs(animatorValue), drawableCenter, canvas);

        // Optional arrow overlays, drawn at half the side scale over each side slot.
        if (leftArrayDrawable != null) {
            leftArrayDrawable.setBounds(0, 0, getHeight(), getHeight());
            drawADrawable(center1X, center1Y, scale/2, leftArrayDrawable, canvas);
        }
        if (rightArrayDrawable != null) {
            rightArrayDrawable.setBounds(0, 0, getHeight(), getHeight());
            drawADrawable(center4X, center4Y, scale/2, rightArrayDrawable, canvas);
        }
    }

    /**
     * onLeftClick follows a completed left transition (index incremented), and onRightClick
     * follows a right one (index decremented).
     */
    public interface OnChangeListener {
        void onLeftClick();

        void onRightClick();
    }
}
