/*
 * Draws a two-position toggle on a canvas and moves a white knob between its ends by drag, tap or
 * setChecked. The knob's position lives in checkBarDx, which runs from 0 (left, unchecked) to the
 * view width (right, checked). onDraw maps that value onto the track, and getChecked reads the
 * state from which half the knob is in. Drags go through a GestureDetector that moves checkBarDx
 * directly, lifting a finger animates the knob to the nearer end, and a tap animates it to the
 * other end. The listener hears only when an animation ends in a state that differs from the one
 * held in checked.
 */
package com.zaltarex.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class SwitchIcon extends View implements GestureDetector.OnGestureListener {

    /**
     * Sentinel stored by setChecked(true), since the width may still be 0 at that point; onDraw
     * replaces it with the real width.
     */
    private static final int MAX = 0x7fffffff;
    private Paint colorPaint;
    private float checkBarDx = 0;
    private GestureDetector detector;
    private OnSwitchCheckListener lis;
    /**
     * Last state reported or set; each animation compares getChecked against it to decide whether
     * to notify.
     */
    private boolean checked = false;
    /**
     * Set only by the tap animation, so a second tap during its 250ms is ignored.
     */
    private boolean isAnimatorRunning = false;

    public SwitchIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SwitchIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchIcon(Context context) {
        super(context);
        init();
    }

    private void init () {
        setBackgroundColor(Color.WHITE);
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        detector = new GestureDetector(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The snap starts before the event reaches the detector, so on a tap the toggle animation
        // from onSingleTapUp starts right after it.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            moveNearCheck();
        }
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if(width == 0 || height == 0)
            return;

        float chooseLeftCenterX = 0;
        float chooseLeftCenterY = 0;
        float chooseRightCenterX = 0;
        float chooseRightCenterY = 0;
        float radium = 0;
        float checkDxMax = 0;

        // With width at least twice the height, e.g. 200×80, the end circles sit at x 60 and 140
        // with radius 40, and the knob travels 40 either side of centre. Narrower views use
        // quarter widths, e.g. 100×80 gives centres at 25 and 75 with radius 25.
        if((float)width / height >= 2) {
            chooseLeftCenterX = width / 2.0f - height / 2.0f;
            chooseLeftCenterY = height / 2.0f;
            chooseRightCenterX = width / 2.0f + height / 2.0f;
            chooseRightCenterY = height / 2.0f;
            radium = (float) height / 2.0f;
            checkDxMax = (float) height / 2.0f;
        } else {
            chooseLeftCenterX = width / 4.0f;
            chooseLeftCenterY = height / 2.0f;
            chooseRightCenterX = width * 3.0f / 4.0f;
            chooseRightCenterY = height / 2.0f;
            radium = (float) width / 4.0f;
            checkDxMax = (float) width / 4.0f;
        }

        colorPaint.setColor(Color.GRAY);
        canvas.drawCircle(chooseLeftCenterX, chooseLeftCenterY, radium, colorPaint);
        canvas.drawCircle(chooseRightCenterX, chooseRightCenterY, radium, colorPaint);
        // The rectangle between the two centres joins the end circles into one rounded track.
        canvas.drawRect(chooseLeftCenterX, chooseLeftCenterY - radium,
                                chooseRightCenterX, chooseRightCenterY + radium, colorPaint);

        // Small markers: yellow at the left end and white at the right end; the knob covers
        // whichever end it rests on.
        colorPaint.setColor(0xFFFFD600);
        canvas.drawCircle(chooseLeftCenterX, chooseLeftCenterY, radium / 3.0f, colorPaint);

        colorPaint.setColor(Color.WHITE);
        canvas.drawCircle(chooseRightCenterX, chooseRightCenterY, radium / 3.0f, colorPaint);

        // MAX marks "checked" set before the width was known
        if(checkBarDx == MAX) {
            checkBarDx = getWidth();
        }
        // width / 2 is integer division. checkBarDx from 0 to width maps to -checkDxMax to
        // +checkDxMax: in the 200×80 case, 0 gives -40, putting the knob at 60, and 200 gives +40,
        // putting it at 140.
        float dx = checkDxMax * ((checkBarDx - width / 2) / (width / 2));
        colorPaint.setColor(Color.WHITE);
        // radium - 1 leaves a thin grey rim of the track visible around the knob.
        canvas.drawCircle(width / 2.0f + dx, chooseLeftCenterY, radium - 1, colorPaint);
    }

    public interface OnSwitchCheckListener {
        public void onSwitchCheck(SwitchIcon v, boolean check);
    }

    public void setOnSwitchCheckListener(OnSwitchCheckListener lis) {
        this.lis = lis;
    }

    public boolean getChecked(){
        // Derived from the knob position, not the checked field, so it is true right after
        // setChecked(true) because MAX exceeds any half width.
        return checkBarDx > getWidth() / 2;
    }

    public void setChecked(boolean check){
        // Moves the knob without animation and without calling the listener; checked is updated,
        // so a later animation that ends in this state notifies nothing.
        this.checked = check;
        if(check){
            checkBarDx = MAX;
            invalidate();
        } else{
            checkBarDx = 0;
            invalidate();
        }
    }

    private void moveNearCheck() {
        ValueAnimator nearHalf;
        // A knob past the middle goes to the width, else to 0, over 125ms.
        if (checkBarDx > getWidth() / 2) {
            nearHalf = ValueAnimator.ofFloat(checkBarDx, getWidth());
        } else {
            nearHalf = ValueAnimator.ofFloat(checkBarDx, 0);
        }
        nearHalf.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dx = (Float) animation.getAnimatedValue();
                checkBarDx = dx;
                invalidate();
            }
        });

        nearHalf.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Notifies only when the final state differs from checked, so a drag released back
                // on its starting side stays silent.
                boolean ischecked = getChecked();
                if(ischecked != checked) {
                    checked = ischecked;
                    if(lis != null) {
                        lis.onSwitchCheck(SwitchIcon.this, checked);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        nearHalf.setDuration(125);
        nearHalf.start();
    }

    /**
     * Mirror of moveNearCheck toward the opposite end over 250ms, guarded by isAnimatorRunning.
     */
    private void moveAnotherCheck() {
        if(isAnimatorRunning) {
            return;
        }
        ValueAnimator nearHalf;
        if (checkBarDx > getWidth() / 2) {
            nearHalf = ValueAnimator.ofFloat(checkBarDx, 0);
        } else {
            nearHalf = ValueAnimator.ofFloat(checkBarDx, getWidth());
        }
        nearHalf.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dx = (Float) animation.getAnimatedValue();
                checkBarDx = dx;
                invalidate();
            }
        });

        nearHalf.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimatorRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatorRunning = false;
                boolean ischecked = getChecked();
                if(ischecked != checked) {
                    checked = ischecked;
                    if(lis != null) {
                        lis.onSwitchCheck(SwitchIcon.this, checked);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        nearHalf.setDuration(250);
        nearHalf.start();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        // distanceX is the previous x minus the current x, so dragging right makes it negative and
        // moves the knob right. The factor 3 makes the knob move faster than the finger, and the
        // result is clamped to 0..width.
        checkBarDx -= distanceX * 3;
        if(checkBarDx < 0) {
            checkBarDx = 0;
        }
        if(checkBarDx > getWidth()) {
            checkBarDx = getWidth();
        }
        invalidate();

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        playSoundEffect(SoundEffectConstants.CLICK);
        moveAnotherCheck();
        return true;
    }

}
