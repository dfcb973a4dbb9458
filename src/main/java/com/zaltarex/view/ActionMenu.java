/*
 * Builds a bottom-bar action menu: a round main button at the bottom center that opens and closes
 * five action items, in one of two layouts picked in init from an XML menuStyle attribute or the
 * theme. In style 1 the five icons sit stacked under the button and fan out on an arc through
 * translation, scale, alpha and rotation animators. In style 2 five labeled rows live in a drawn
 * popup panel that scales and fades in from just below its bottom center. toggle routes to the
 * style's own toggle, which cancels the opposite animation sets, starts the requested ones,
 * enables or disables the items and flips isExpanded; onInterceptTouchEvent reads that flag to
 * keep touches outside the button away from the children while collapsed. Item clicks collapse the
 * menu and then report an id to OnActionItemClickListener, and in style 1 a click on action1 also
 * makes the main button spin with the action_refresh image for 20 seconds once that item's fold-in
 * ends.
 */
package com.zaltarex.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarex.sport.R;

/**
 * A RelativeLayout, so every child can be pinned with CENTER_HORIZONTAL and ALIGN_PARENT_BOTTOM.
 * Children are painted in the order they are added, and both init paths add the main button last,
 * so it is drawn over the background view and, in style 1, over the five stacked items.
 */
public class ActionMenu extends RelativeLayout {

    /**
     * XML namespace under which init looks up the menuStyle attribute; a layout must declare its
     * menuStyle value under this same namespace URI for it to be seen.
     */
    public static final String namespace = "http://www.zaltarex.cn";

    /**
     * 关闭时间
     */
    private static final int ANIMATION_COLLAPSED_DURATION = 200;
    /**
     * 展开动画时间
     */
    private static final int ANIMATION_EXPANDED_DURATION = 300;
    /**
     * Rotation of the main button in degrees when collapsed and when expanded (90 + 45 = 135); the
     * two rotation animators run between these values in opposite directions.
     */
    private static final float COLLAPSED_PLUS_ROTATION = 0f;
    private static final float EXPANDED_PLUS_ROTATION = 90f + 45f;

    /**
     * 展开动画
     */
    private AnimatorSet mExpandAnimation;

    /**
     * 关闭动画
     */
    private AnimatorSet mCollapseAnimation;

    /**
     * 标识是否已经展开动画
     */
    private boolean isExpanded = false;

    /**
     * 底部边距的除数
     */
    private float marginFactor = 2.5f;

    /**
     * 1 selects the arc layout of initStyle1, and any other value selects the popup panel of
     * initStyle2. The same test is used in init and in toggle, so layout and animations always
     * agree.
     */
    private int style = 1;

    /**
     * Pixel height from the bottom_button_height dimension. Divided by marginFactor it gives the
     * main button's bottom margin, and in style 2 it also sets the panel's bottom margin.
     */
    private int bottomHeight;

    /**
     * Side in pixels of the square main button, read from a different dimension in each style;
     * actionRadius and actionArea are both derived from it.
     */
    private int actionButtonHeight;

    /**
     * Height in pixels of each style 2 row; only initStyle2 assigns it, so it stays 0 in style 1.
     */
    private int actionButtonItemHeight;

    /**
     * Fill color of the main button's circle, replaced in init by the theme's
     * bottomBarSelectIconColor, with this value as the fallback.
     */
    private int actionBackgroundColor = 0xFFFFD600;

    /**
     * Touch rectangle of the main button. It is built lazily on the first intercepted touch from
     * the view size at that moment and then reused.
     */
    private RectF actionArea;

    /**
     * The five items. In style 1 they are ImageViews; in style 2 they are FrameLayout rows, each
     * holding one TextView.
     */
    private View action1;

    private View action2;

    private View action3;

    private View action4;

    private View action5;

    private ActionImageView action;

    /**
     * Style 2 popup panel holding the five rows; it stays null in style 1.
     */
    private ItemWrapperLayout actionWrapper;

    /**
     * 点击了action1按钮标志位
     */
    private boolean clickAction1 = false;

    /**
     * True while the main button spins after an action1 click. Both toggles skip the main button's
     * rotation sets while it is set, so those sets do not fight the spin.
     */
    private boolean refresh = false;

    /**
     * 展开动画
     */
    private AnimatorSet mExpandAction1;
    /**
     * Fan-out sets for items 2 to 5. These, the fold-in sets below and mExpandAction1 are built
     * only in initStyle1, so toggleIfStyle1 may only run in style 1.
     */
    private AnimatorSet mExpandAction2;
    private AnimatorSet mExpandAction3;
    private AnimatorSet mExpandAction4;
    private AnimatorSet mExpandAction5;

    private AnimatorSet mCollapseAction1;
    private AnimatorSet mCollapseAction2;
    private AnimatorSet mCollapseAction3;
    private AnimatorSet mCollapseAction4;
    private AnimatorSet mCollapseAction5;

    /**
     * Scale-and-fade sets for actionWrapper, built only in initStyle2, so toggleIfStyle2 may only
     * run in style 2.
     */
    private AnimatorSet mMenuCollapseAnimation;
    private AnimatorSet mMenuExpandAnimation;


    /**
     * Constructor for creating the view in code: init gets null attrs, so the style comes from the
     * theme attribute alone.
     */
    public ActionMenu(Context context) {
        super(context);
        init(null);
    }

    public ActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the children. That happens only when the menu
        // is collapsed and the touch falls outside the main button; touches on the button, and
        // every touch while expanded, take the default path. Example: while collapsed, a tap
        // beside the button is intercepted, but a tap on it reaches the button and calls toggle.
        return isActionArea(ev) ? super.onInterceptTouchEvent(ev)
                : isExpanded ? super.onInterceptTouchEvent(ev) : true;
    }

    /**
     * Tests the touch point against the main button's square, built from the same values as its
     * layout params: horizontally centered, with its bottom edge bottomHeight / marginFactor above
     * the view's bottom. Example: width 1080, height 400, actionButtonHeight 120, bottomHeight 100
     * and factor 2.5 give left 480, top 240, right 600, bottom 360.
     */
    private boolean isActionArea(MotionEvent ev) {
        if (actionArea == null) {
            actionArea = new RectF();
            actionArea.left = getWidth() / 2 - actionButtonHeight / 2;
            actionArea.top = getHeight() - actionButtonHeight - bottomHeight / marginFactor;
            actionArea.right = getWidth() / 2 + actionButtonHeight / 2;
            actionArea.bottom = getHeight() - bottomHeight / marginFactor;
        }
        float x = ev.getX();
        float y = ev.getY();
        return actionArea.contains(x, y);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            style = attrs.getAttributeIntValue(namespace, "menuStyle", 1);
        }
        // Indexes 0 and 1 of the TypedArray follow the order of this attribute array:
        // bottomBarStyle first, then bottomBarSelectIconColor.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.bottomBarStyle,
                R.attr.bottomBarSelectIconColor});
        // An XML menuStyle value wins. Without one the theme's bottomBarStyle is used, and 1 when
        // neither is set.
        style = attrs != null ? attrs.getAttributeIntValue(namespace, "menuStyle", a.getInt(0, 1)) : a.getInt(0, 1);
        actionBackgroundColor = a.getColor(1, 0xFFFFD600);
        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
        // Any style other than 1 gets the style 2 layout, matching the branch in toggle.
        if (style == 1) {
            initStyle1();
        } else {
            initStyle2();
        }
    }


    /**
     * Radius of the style 1 fan, in pixels. 0 means not computed yet; the first animator factory
     * sets it to actionButtonHeight × 2.5.
     */
    private int actionRadius = 0;

    /**
     * Builds the arc layout: a line strip, five item icons and the main button, all placed at the
     * same bottom-center spot, followed by the animation sets and click listeners. Items leave
     * that spot only through their translation animators; in the layout itself they stay under the
     * main button.
     */
    private void initStyle1() {

        marginFactor = 2.5f;

        bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_button_height);

        actionButtonHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_action_button_height);

        // 2dp converted to pixels, used as the inner padding of each item icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getContext()
                .getResources().getDisplayMetrics());

        // 添加背景线
        ActionLineView lineView = new ActionLineView(getContext(), 1, marginFactor);
        // The strip is bottomHeight tall and aligned to the parent's bottom, the same edge the
        // main button's bottom margin is measured from, so ActionLineView can find the button from
        // its own height.
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(lp1);
        addView(lineView);


        action1 = new ImageView(getContext());
        action1.setId(R.id.action1);
        LayoutParams lpa1 = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lpa1.addRule(CENTER_HORIZONTAL);
        lpa1.addRule(ALIGN_PARENT_BOTTOM);
        // The (int) cast truncates: bottomHeight 100 / 2.5 gives 40. ActionLineView applies the
        // same cast, so the ring it draws lines up with this margin.
        lpa1.bottomMargin = (int) (bottomHeight / marginFactor);
        action1.setLayoutParams(lpa1);
        action1.setPadding(padding, padding, padding, padding);
        ((ImageView) action1).setImageResource(R.drawable.action1);
        addView(action1);

        action2 = new ImageView(getContext());
        action2.setId(R.id.action2);
        LayoutParams lpa2 = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lpa2.addRule(CENTER_HORIZONTAL);
        lpa2.addRule(ALIGN_PARENT_BOTTOM);
        lpa2.bottomMargin = (int) (bottomHeight / marginFactor);
        action2.setLayoutParams(lpa2);
        action2.setPadding(padding, padding, padding, padding);
        ((ImageView) action2).setImageResource(R.drawable.action2);
        addView(action2);

        action3 = new ImageView(getContext());
        action3.setId(R.id.action3);
        LayoutParams lpa3 = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lpa3.addRule(CENTER_HORIZONTAL);
        lpa3.addRule(ALIGN_PARENT_BOTTOM);
        lpa3.bottomMargin = (int) (bottomHeight / marginFactor);
        action3.setLayoutParams(lpa3);
        action3.setPadding(padding, padding, padding, padding);
        ((ImageView) action3).setImageResource(R.drawable.action3);
        addView(action3);

        action4 = new ImageView(getContext());
        action4.setId(R.id.action4);
        LayoutParams lpa4 = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lpa4.addRule(CENTER_HORIZONTAL);
        lpa4.addRule(ALIGN_PARENT_BOTTOM);
        lpa4.bottomMargin = (int) (bottomHeight / marginFactor);
        action4.setLayoutParams(lpa4);
        action4.setPadding(padding, padding, padding, padding);
        ((ImageView) action4).setImageResource(R.drawable.action4);
        addView(action4);

        action5 = new ImageView(getContext());
        action5.setId(R.id.action5);
        LayoutParams lpa5 = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lpa5.addRule(CENTER_HORIZONTAL);
        lpa5.addRule(ALIGN_PARENT_BOTTOM);
        lpa5.bottomMargin = (int) (bottomHeight / marginFactor);
        action5.setLayoutParams(lpa5);
        action5.setPadding(padding, padding, padding, padding);
        ((ImageView) action5).setImageResource(R.drawable.action5);
        addView(action5);

        action = new ActionImageView(getContext());
        action.setId(R.id.action);
        LayoutParams lp = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (bottomHeight / marginFactor);
        action.setLayoutParams(lp);
        // Goes to ActionImageView's override, which keeps the color for the drawn circle instead
        // of setting a view background.
        action.setBackgroundColor(actionBackgroundColor);
        action.setImageResource(R.drawable.action_add);
        addView(action);


        // action按钮的旋转动画
        mExpandAnimation = new AnimatorSet().setDuration(ANIMATION_EXPANDED_DURATION);
        // Both rotation sets use the 300 ms expand duration.
        mCollapseAnimation = new AnimatorSet().setDuration(ANIMATION_EXPANDED_DURATION);

        ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(action, "rotation",
                EXPANDED_PLUS_ROTATION, COLLAPSED_PLUS_ROTATION);
        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(action, "rotation",
                COLLAPSED_PLUS_ROTATION, EXPANDED_PLUS_ROTATION);

        // The overshoot interpolator passes the end value and settles back, so the 135° turn
        // briefly goes beyond 135 before resting.
        OvershootInterpolator interpolator = new OvershootInterpolator();
        collapseAnimator.setInterpolator(interpolator);
        expandAnimator.setInterpolator(interpolator);
        mExpandAnimation.playTogether(expandAnimator);
        mCollapseAnimation.playTogether(collapseAnimator);

        // 五个action按钮的动画
        mExpandAction1 = createExpandAnimator(action1, 150);
        // Angles run from 150° for action1 down to 30° for action5 in 30° steps, so the items fan
        // from the upper left to the upper right of the main button.
        mCollapseAction1 = createCollapseAnimator(action1, 150);
        // Only action1's fold-in carries the spin logic, so the spin starts once that item has
        // shrunk back. Android also calls onAnimationEnd when a set is cancelled, so a fold-in cut
        // short by re-expanding still reaches this check.
        mCollapseAction1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // clickAction1 is set only by action1's click handler, and clearing it means the
                // next plain collapse does not spin. The refresh check keeps a second spin from
                // starting while one is running.
                if (!refresh && clickAction1) {
                    clickAction1 = false;
                    action.setImageResource(R.drawable.action_refresh);
                    // 0 to 360 over 1000 ms, linear and restarting with no end, gives one steady
                    // turn per second until the delayed task below cancels it.
                    final ValueAnimator animator = ValueAnimator.ofInt(0, 360);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            action.setRotation(value);
                        }
                    });
                    // Set before the spin starts, so any toggle from now on already leaves the
                    // main button's rotation alone.
                    refresh = true;
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(1000);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setRepeatMode(ValueAnimator.RESTART);
                    animator.start();
                    // After 20000 ms the spin is cancelled, the button returns to rotation 0 and
                    // the action_add image, and refresh is cleared, so the rotation sets run again
                    // on later toggles.
                    action.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animator.cancel();
                            action.setRotation(0f);
                            action.setImageResource(R.drawable.action_add);
                            refresh = false;
                        }
                    }, 20000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        mExpandAction2 = createExpandAnimator(action2, 120);
        mCollapseAction2 = createCollapseAnimator(action2, 120);

        mExpandAction3 = createExpandAnimator(action3, 90);
        mCollapseAction3 = createCollapseAnimator(action3, 90);

        mExpandAction4 = createExpandAnimator(action4, 60);
        mCollapseAction4 = createCollapseAnimator(action4, 60);

        mExpandAction5 = createExpandAnimator(action5, 30);
        mCollapseAction5 = createCollapseAnimator(action5, 30);

        // The main button only toggles; it never reports to the item listener.
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // The flag is set before toggle, so it is already true when action1's fold-in ends. The
        // listener is called after the collapse has started, with ids 1 to 5 matching action1 to
        // action5.
        action1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction1 = true;
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 1);
                }
            }
        });
        action2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 2);
                }
            }
        });
        action3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 3);
                }
            }
        });
        action4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 4);
                }
            }
        });
        action5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 5);
                }
            }
        });

    }

    /**
     * Builds one item's fan-out: it grows from 0 to full scale and alpha, spins once, and moves
     * from the button's center to a point actionRadius away at the given angle, all running
     * together for 300 ms.
     */
    private AnimatorSet createExpandAnimator(View view, int degree) {
        AnimatorSet expandAnimator = new AnimatorSet().setDuration(ANIMATION_EXPANDED_DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);

        // Shared with createCollapseAnimator, so both directions use the same radius and the item
        // returns exactly to its origin.
        if (actionRadius == 0) {
            actionRadius = (int) (actionButtonHeight * 2.5);
        }
        // Converts degrees to radians. The sine is negated because screen y grows downward, so a
        // positive sine moves the item up.
        float pai = 3.1415925f;
        float a = degree / 180f * pai;
        // Example: actionButtonHeight 48 gives actionRadius 120. Degree 150 yields tranX (int)(120
        // × −0.866) = −103 and tranY −(int)(120 × 0.5) = −60, up and to the left; degree 30
        // mirrors this to +103, −60. The casts truncate toward zero.
        int tranX = (int) (actionRadius * Math.cos(a));
        int tranY = -(int) (actionRadius * Math.sin(a));
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", 0, tranX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, tranY);

        // An interpolator set on the AnimatorSet is applied to every child animator, so all six
        // properties overshoot together.
        OvershootInterpolator interpolator = new OvershootInterpolator();
        expandAnimator.setInterpolator(interpolator);
        expandAnimator.playTogether(scaleX, scaleY, alpha, rotation, translationX, translationY);
        return expandAnimator;
    }

    /**
     * Mirror of createExpandAnimator, with every from/to pair swapped and the shorter 200 ms
     * duration. The start values are fixed, so collapsing in the middle of an expansion starts
     * from full size at the full offset rather than from where the item is.
     */
    private AnimatorSet createCollapseAnimator(View view, int degree) {
        AnimatorSet collapseAnimator = new AnimatorSet().setDuration(ANIMATION_COLLAPSED_DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 360f, 0f);

        if (actionRadius == 0) {
            actionRadius = (int) (actionButtonHeight * 2.5);
        }
        float pai = 3.1415925f;
        float a = degree / 180f * pai;
        int tranX = (int) (actionRadius * Math.cos(a));
        int tranY = -(int) (actionRadius * Math.sin(a));
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", tranX, 0);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", tranY, 0);

        OvershootInterpolator interpolator = new OvershootInterpolator();
        collapseAnimator.setInterpolator(interpolator);
        collapseAnimator.playTogether(scaleX, scaleY, alpha, rotation, translationX, translationY);
        return collapseAnimator;
    }


    /**
     * Returns whether the ActionMenu is expanded.
     *
     * @return a boolean value telling whether the ActionMenu is expanded (<code>true</code>) or collapsed
     * (<code>false</code>).
     */
    public final boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Toggle the ActionMenu state. If it is expanded, then it will be collapsed and the other way around.
     */
    public final void toggle() {
        // Branches on style the same way init chose the layout, so each toggle only touches
        // animation sets that its init built.
        if (style == 1) {
            toggleIfStyle1();
        } else {
            toggleIfStyle2();
        }
    }

    /**
     * Toggle the ActionMenu state. If it is expanded, then it will be collapsed and the other way around.
     */
    public final void toggleIfStyle1() {
        // Each branch first cancels the opposite sets, because both write the same rotation,
        // scale, alpha and translation properties and would otherwise run over each other.
        if (isExpanded) {
            mExpandAnimation.cancel();
            mExpandAction1.cancel();
            mExpandAction2.cancel();
            mExpandAction3.cancel();
            mExpandAction4.cancel();
            mExpandAction5.cancel();
            if (!refresh) {
                mCollapseAnimation.start();
            }

            mCollapseAction1.start();
            mCollapseAction2.start();
            mCollapseAction3.start();
            mCollapseAction4.start();
            mCollapseAction5.start();

            // Items are disabled while folded, so tapping a shrunk item does nothing. The other
            // branch re-enables them before the fan-out starts.
            action1.setEnabled(false);
            action2.setEnabled(false);
            action3.setEnabled(false);
            action4.setEnabled(false);
            action5.setEnabled(false);

            // onInterceptTouchEvent and isExpanded() read this flag.
            isExpanded = false;
        } else {
            action1.setEnabled(true);
            action2.setEnabled(true);
            action3.setEnabled(true);
            action4.setEnabled(true);
            action5.setEnabled(true);

            mCollapseAnimation.cancel();
            mCollapseAction1.cancel();
            mCollapseAction2.cancel();
            mCollapseAction3.cancel();
            mCollapseAction4.cancel();
            mCollapseAction5.cancel();


            if (!refresh) {
                mExpandAnimation.start();
            }

            mExpandAction1.start();
            mExpandAction2.start();
            mExpandAction3.start();
            mExpandAction4.start();
            mExpandAction5.start();

            isExpanded = true;
        }
    }


    /**
     * Fetch the "action button" with the provided position.
     *
     * @param position 0 for the main button, 1 to 5 for the items
     * @return the view at the provided position, or the main button if the position is not valid.
     */
    public View getActionButton(int position) {
        View v;
        // Positions refer to the fields, not to listener ids: in style 2, position 1 is the top
        // row, which reports id 5.
        switch (position) {
            case 0:
                v = action;
                break;
            case 1:
                v = action1;
                break;
            case 2:
                v = action2;
                break;
            case 3:
                v = action3;
                break;
            case 4:
                v = action4;
                break;
            case 5:
                v = action5;
                break;
            default:
                v = action;
                break;
        }
        return v;
    }


    /**
     * Only one listener is kept. A later call replaces the earlier one, and null stops the
     * callbacks.
     */
    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    private OnActionItemClickListener onActionItemClickListener;

    /**
     * id is the item number. In style 1, action1 to action5 report 1 to 5; in style 2 the rows
     * from top to bottom report 5, 3, 4, 2, 1.
     */
    public interface OnActionItemClickListener {
        void onActionItemClick(ActionMenu actionMenu, View clickedView, int id);
    }


    /**
     * Builds the panel layout: a dark disc behind the button, a vertical panel of five labeled
     * rows that starts scaled to 0 and invisible, and the main button, followed by the rotation
     * and panel animation sets and the click listeners.
     */
    private void initStyle2() {

        // 获取底部按钮选中颜色
        TypedArray a = getContext().obtainStyledAttributes(new int[]{
                R.attr.bottomBarSelectIconColor});
        // This local color hides the field of the same name, and it is the color the main button
        // below is filled with.
        int actionBackgroundColor = a.getColor(0, 0xFFFFD600);
        a.recycle();

        // A larger divisor than style 1: bottomHeight 140 gives a 50-pixel bottom margin instead
        // of 56.
        marginFactor = 2.8f;

        bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_button_height);

        actionButtonHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_action_button_height_2);

        actionButtonItemHeight = getContext().getResources().
                getDimensionPixelSize(R.dimen.bottom_action_button_item_height_2);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getContext()
                .getResources().getDisplayMetrics());

        // 添加背景线
        ActionLineView lineView = new ActionLineView(getContext(), 2, marginFactor);
        // Tall enough for the disc drawn behind the button. Example at density 2 (padding 4):
        // bottomHeight 140, button 120 gives 50 + 120 + 10 = 180. ActionLineView then centers the
        // disc at y 70 with radius 60 + 5dp = 70, so its top touches the view's top.
        int bgHeight = (int) (bottomHeight / marginFactor) + actionButtonHeight + padding * 5 / 2;
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, bgHeight);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(lp1);
        addView(lineView);


        // The text size 14 is applied in dp units through COMPLEX_UNIT_DIP, the icon is an 18dp
        // square, and the gap between icon and text is padding × 4, which is 8dp.
        int actionButtonTextSize = 14;
        int actionButtonDrawableSize = 18;
        int actionButtonDrawablePadding = padding * 4;


        // 添加active item
        action1 = new FrameLayout(getContext());
        action1.setId(R.id.action1);
        // LinearLayout params, because each row becomes a child of actionWrapper, a LinearLayout.
        // Every row spans the panel's width at the fixed actionButtonItemHeight.
        LinearLayout.LayoutParams lpa1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                actionButtonItemHeight);
        lpa1.gravity = Gravity.CENTER_HORIZONTAL;
        action1.setLayoutParams(lpa1);


        TextView atext1 = new TextView(getContext());
        // The text wraps its width and is centered in the row, so the icon and label sit together
        // in the middle.
        FrameLayout.LayoutParams alp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        alp1.gravity = Gravity.CENTER;
        atext1.setLayoutParams(alp1);
        setDrawableLeft(atext1, R.drawable.action21,actionButtonDrawableSize);
        atext1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionButtonTextSize);
        atext1.setGravity(Gravity.CENTER);
        atext1.setTextColor(Color.LTGRAY);
        atext1.setCompoundDrawablePadding(actionButtonDrawablePadding);
        atext1.setText("手工记录");
        ((FrameLayout) action1).addView(atext1);

        action2 = new FrameLayout(getContext());
        action2.setId(R.id.action2);
        LinearLayout.LayoutParams lpa2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                actionButtonItemHeight);
        lpa2.gravity = Gravity.CENTER_HORIZONTAL;
        action2.setLayoutParams(lpa2);

        TextView atext2 = new TextView(getContext());
        FrameLayout.LayoutParams alp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        alp2.gravity = Gravity.CENTER;
        atext2.setLayoutParams(alp2);

        setDrawableLeft(atext2, R.drawable.action22,actionButtonDrawableSize);
        atext2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionButtonTextSize);
        atext2.setGravity(Gravity.CENTER);
        atext2.setTextColor(Color.LTGRAY);
        atext2.setCompoundDrawablePadding(actionButtonDrawablePadding);
        atext2.setText("体重记录");
        ((FrameLayout) action2).addView(atext2);

        action3 = new FrameLayout(getContext());
        action3.setId(R.id.action3);
        LinearLayout.LayoutParams lpa3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                actionButtonItemHeight);
        lpa3.gravity = Gravity.CENTER_HORIZONTAL;
        action3.setLayoutParams(lpa3);


        TextView atext3 = new TextView(getContext());
        FrameLayout.LayoutParams alp3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        alp3.gravity = Gravity.CENTER;
        atext3.setLayoutParams(alp3);
        setDrawableLeft(atext3, R.drawable.action23,actionButtonDrawableSize);
        atext3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionButtonTextSize);
        atext3.setGravity(Gravity.CENTER);
        atext3.setTextColor(Color.LTGRAY);
        atext3.setCompoundDrawablePadding(actionButtonDrawablePadding);
        atext3.setText("健身课程");
        ((FrameLayout) action3).addView(atext3);

        action4 = new FrameLayout(getContext());
        action4.setId(R.id.action4);
        LinearLayout.LayoutParams lpa4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                actionButtonItemHeight);
        lpa4.gravity = Gravity.CENTER_HORIZONTAL;
        action4.setLayoutParams(lpa4);

        TextView atext4 = new TextView(getContext());
        FrameLayout.LayoutParams alp4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        alp4.gravity = Gravity.CENTER;
        atext4.setLayoutParams(alp4);
        setDrawableLeft(atext4, R.drawable.action24,actionButtonDrawableSize);
        atext4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionButtonTextSize);
        atext4.setGravity(Gravity.CENTER);
        atext4.setTextColor(Color.LTGRAY);
        atext4.setCompoundDrawablePadding(actionButtonDrawablePadding);
        atext4.setText("户外跑步");
        ((FrameLayout) action4).addView(atext4);

        action5 = new FrameLayout(getContext());
        action5.setId(R.id.action5);
        LinearLayout.LayoutParams lpa5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                actionButtonItemHeight);
        lpa5.gravity = Gravity.CENTER_HORIZONTAL;

        action5.setLayoutParams(lpa5);
        TextView atext5 = new TextView(getContext());
        FrameLayout.LayoutParams alp5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        alp5.gravity = Gravity.CENTER;
        atext5.setLayoutParams(alp5);
        setDrawableLeft(atext5, R.drawable.action25,actionButtonDrawableSize);
        atext5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, actionButtonTextSize);
        atext5.setGravity(Gravity.CENTER);
        atext5.setTextColor(Color.LTGRAY);
        atext5.setCompoundDrawablePadding(actionButtonDrawablePadding);
        atext5.setText("搜索设备");
        ((FrameLayout) action5).addView(atext5);


        // 添加背景框
        actionWrapper = new ItemWrapperLayout(getContext());
        // Width 60 × padding is 120dp, and height is five rows plus 16 × padding (32dp), room for
        // the 10dp top and bottom padding and the pointer drawn below the body. Example at density
        // 2 with 80-pixel rows: 240 × 464 pixels.
        LayoutParams lpw = new LayoutParams( 4 * 15 * padding, actionButtonItemHeight*5 + padding * 4 * 4);
        lpw.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Lifts the panel 14dp above the bottom bar, so its pointer sits above the main button.
        lpw.bottomMargin = bottomHeight + padding * 4 + padding * 3;
        actionWrapper.setLayoutParams(lpw);
        // The 5 × padding (10dp) top and bottom padding keeps the rows inside the drawn body,
        // clear of the pointer at the bottom.
        actionWrapper.setPadding(padding, padding * 5, padding, padding * 5);
        actionWrapper.setOrientation(LinearLayout.VERTICAL);
        addView(actionWrapper);
        // The pivot is the horizontal center, 2 × padding below the panel's bottom edge, so
        // scaling grows from a point under the pointer. Example: 240 × 464 gives pivot 120, 472.
        actionWrapper.setPivotX(padding * 30);
        actionWrapper.setPivotY(actionButtonItemHeight*5 + padding * 4 * 4 + padding*2);
        // Starts collapsed: scale 0 and alpha 0 are where mMenuExpandAnimation begins.
        actionWrapper.setScaleX(0f);
        actionWrapper.setScaleY(0f);
        actionWrapper.setAlpha(0f);

        // Vertical orientation stacks the rows top to bottom in this order.
        actionWrapper.addView(action1);
        actionWrapper.addView(action2);
        actionWrapper.addView(action3);
        actionWrapper.addView(action4);
        actionWrapper.addView(action5);


        // 初始化action按钮
        action = new ActionImageView(getContext());
        action.setId(R.id.action);
        LayoutParams lp = new LayoutParams(actionButtonHeight, actionButtonHeight);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // Same bottom-margin formula as style 1, with marginFactor 2.8 here, so ActionLineView's
        // disc stays centered on the button.
        lp.bottomMargin = (int) (bottomHeight / marginFactor);
        action.setLayoutParams(lp);
        action.setBackgroundColor(actionBackgroundColor);
        action.setImageResource(R.drawable.action_add);
        addView(action);


        // action按钮的旋转动画
        mExpandAnimation = new AnimatorSet().setDuration(ANIMATION_EXPANDED_DURATION);
        mCollapseAnimation = new AnimatorSet().setDuration(ANIMATION_EXPANDED_DURATION);

        ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(action, "rotation",
                EXPANDED_PLUS_ROTATION, COLLAPSED_PLUS_ROTATION);
        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(action, "rotation",
                COLLAPSED_PLUS_ROTATION, EXPANDED_PLUS_ROTATION);

        OvershootInterpolator interpolator = new OvershootInterpolator();
        collapseAnimator.setInterpolator(interpolator);
        expandAnimator.setInterpolator(interpolator);
        mExpandAnimation.playTogether(expandAnimator);
        mCollapseAnimation.playTogether(collapseAnimator);

        // 菜单的动画
        mMenuExpandAnimation = createMenuExpandAnimator(actionWrapper);
        // The whole panel scales and fades as one; the rows have no animators of their own.
        mMenuCollapseAnimation = createMenuCollapseAnimator(actionWrapper);


        // 按钮的点击事件处理
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Ids here run from top to bottom as 5, 3, 4, 2, 1, not in field order; the listener is
        // called after the panel has started to collapse.
        action1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction1 = true;
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 5);
                }
            }
        });

        action2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 3);
                }
            }
        });
        action3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 4);
                }
            }
        });
        action4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 2);
                }
            }
        });
        action5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(ActionMenu.this, v, 1);
                }
            }
        });
    }

    /**
     * 圆形按钮
     */
    public class ActionImageView extends ImageView {

        /**
         * The paint is created on the first draw; backgroundColor is the circle fill, set through
         * setBackgroundColor.
         */
        private Paint paint;
        private int backgroundColor = 0xFFFFD600;

        public ActionImageView(Context context) {
            super(context);
        }

        public ActionImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Overrides the View method, so no background drawable is set; the color is kept for
         * onDraw, and invalidate schedules a redraw with it.
         */
        @Override
        public void setBackgroundColor(int color) {
            backgroundColor = color;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // The radius is half the smaller side of the padded content box. Example: 120 × 100
            // content gives r 50, centered in that box.
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            int r;
            if (w > h) {
                r = h / 2;
            } else {
                r = w / 2;
            }
            int cx = getPaddingLeft() + w / 2;
            int cy = getPaddingTop() + h / 2;

            paint.setColor(backgroundColor);
            canvas.drawCircle(cx, cy, r, paint);
            // Called after the circle is drawn, so the image is painted on top of it.
            super.onDraw(canvas);
        }
    }


    /**
     * action后面的线
     */
    public class ActionLineView extends View {

        /**
         * Paint, path and gradient are created on the first draw and reused; lineColor only sets
         * the gradient, while the paint color is fixed in onDraw.
         */
        private Paint paint;
        private int style = 1;
        private float bottomMarginFactor = 2.5f;
        private int actionSize;
        private int bottomHeight;
        private int marginBottom;
        private GradientDrawable linearDrawable;
        private int lineColor = 0xFFFFD600;

        private Path path;

        /**
         * style selects both the button dimension and the drawing mode. bottomMarginFactor has to
         * equal the menu's marginFactor so that marginBottom matches the button's bottom margin.
         */
        public ActionLineView(Context context, int style, float bottomMarginFactor) {
            super(context);
            this.style = style;
            this.bottomMarginFactor = bottomMarginFactor;
            init();
        }

        private float dp2px(float dp) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
                    .getDisplayMetrics());
        }

        private void init() {
            if (style == 1) {
                actionSize = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_action_button_height);
            } else {
                actionSize = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_action_button_height_2);
            }
            bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_button_height);
            // Same (int) cast as the menu's bottomMargin, so both place the button at the same
            // pixel.
            marginBottom = (int) (bottomHeight / bottomMarginFactor);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            // Style 1 draws a thin ring 3dp outside the button, then a horizontal fade line that
            // stops at the ring. Example: view height 100, marginBottom 40, actionSize 120 put the
            // center at y 0, the top edge where the line runs.
            if (style == 1) {
                if (paint == null) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(0xFFFFD600);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp2px(1));
                canvas.drawCircle(w / 2, h - marginBottom - actionSize / 2, actionSize / 2 + dp2px(3), paint);


                if (path == null) {
                    path = new Path();
                }
                // Clipping with DIFFERENCE removes the ring's disc from the drawable area, so the
                // line drawn next never crosses the button.
                path.addCircle(w / 2, h - marginBottom - actionSize / 2, actionSize / 2 + dp2px(3), Path.Direction.CW);
                canvas.save();
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                if (linearDrawable == null) {
                    // Transparent stops at both ends and lineColor in the three middle stops make
                    // the line fade out toward the left and right edges.
                    linearDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                            0x00FFFFFF, lineColor, lineColor, lineColor, 0x00FFFFFF});
                }
                // A 1dp band bottomHeight above the view's bottom; in style 1 the view is exactly
                // bottomHeight tall, so the band is its top edge.
                linearDrawable.setBounds(0, getHeight() - bottomHeight, getWidth(), getHeight() - bottomHeight + (int) dp2px(1));
                linearDrawable.draw(canvas);
                canvas.restore();
            } else {
                if (paint == null) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(0xFF212D3B);
                }
                paint.setStyle(Paint.Style.FILL);
                // Style 2 fills a disc 5dp wider than the button all round, behind the button.
                // With the numbers at bgHeight it spans y 0 to 140.
                canvas.drawCircle(w / 2, h - marginBottom - actionSize / 2, actionSize / 2 + dp2px(5), paint);
            }
        }
    }

    /**
     * 触摸底部功能菜单时 弹出的菜单背景
     */
    private class ItemWrapperLayout extends LinearLayout {

        /**
         * Paths, rect and corner effects are kept between draws; the corner effects are made once,
         * with radii from the density at the first draw.
         */
        private Paint paint;
        private RectF rectf;
        private Path fillPath;
        private Path linePath;
        private CornerPathEffect cornerPathEffect;
        private CornerPathEffect cornerPathEffect1;

        public ItemWrapperLayout(Context context) {
            super(context);
            init();
        }

        public ItemWrapperLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ItemWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            // A LinearLayout without a background skips onDraw by default; this turns drawing on.
            // onDraw runs before the children, so the rows are drawn over the bubble.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // padding here is 1dp in pixels. ancho is the 20dp base of the pointer triangle, wline
            // is the 1dp outline width, and triangleHeight is 10dp.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources()
                    .getDisplayMetrics());
            int ancho = 20 * padding;
            int wline = padding;
            int triangleHeight = 10 * padding;
            // Bottom of the rectangular body, leaving room for the triangle and the outline below
            // it. Example at density 2, height 464: 464 − 2 − 20 − 4 = 438, with the tip at 458.
            int bottomHeight = getHeight() - wline - triangleHeight - wline * 2;
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // 画矩形背景
            if (fillPath == null) {
                fillPath = new Path();
            } else {
                fillPath.reset();
            }
            // The path starts in the middle of the top edge. A corner effect does not round the
            // path's start point, so starting on an edge lets all four corners get the 10dp
            // rounding.
            fillPath.moveTo(getWidth() / 2, wline);
            fillPath.lineTo(getWidth() - wline, wline);
            fillPath.lineTo(getWidth() - wline, bottomHeight);
            fillPath.lineTo(wline, bottomHeight);
            fillPath.lineTo(wline, wline);
            fillPath.lineTo(getWidth() / 2, wline);
            fillPath.close();

            if (cornerPathEffect == null) {
                cornerPathEffect = new CornerPathEffect(10 * padding);
            }

            paint.reset();
            paint.setAntiAlias(true);
            paint.setPathEffect(cornerPathEffect);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(wline);
            paint.setColor(0xFF212D3B);
            canvas.save();
            canvas.drawPath(fillPath, paint);
            canvas.restore();

            // 画三角背景
            fillPath.reset();
            // The pointer triangle is filled without a corner effect, so it keeps a sharp tip and
            // joins the body flat.
            fillPath.moveTo(getWidth() / 2 + ancho / 2, bottomHeight);
            fillPath.lineTo(getWidth() / 2, bottomHeight + triangleHeight);
            fillPath.lineTo(getWidth() / 2 - ancho / 2, bottomHeight);
            fillPath.close();

            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(wline);
            paint.setColor(0xFF212D3B);

            canvas.save();
            canvas.drawPath(fillPath, paint);
            canvas.restore();


            if (rectf == null) {
                rectf = new RectF();
            }
            rectf.left = wline;
            rectf.top = wline;
            rectf.right = getWidth() - wline;
            rectf.bottom = bottomHeight;

            if (linePath == null) {
                linePath = new Path();
            }
            // One closed outline around the body and the pointer notch, starting from the top
            // middle for the same reason as the fill.
            linePath.moveTo(getWidth() / 2, wline);
            linePath.lineTo(getWidth() - wline, wline);
            linePath.lineTo(getWidth() - wline, bottomHeight);
            linePath.lineTo(getWidth() / 2 + ancho / 2, bottomHeight);
            linePath.lineTo(getWidth() / 2, bottomHeight + triangleHeight);
            linePath.lineTo(getWidth() / 2 - ancho / 2, bottomHeight);
            linePath.lineTo(wline, bottomHeight);
            linePath.lineTo(wline, wline);
            linePath.lineTo(getWidth() / 2, wline);
            linePath.close();

            // 边框（除下方中部），带圆角
            rectf.left = getWidth() / 4;
            rectf.top = getHeight() / 2;
            rectf.right = getWidth() / 4 * 3;
            rectf.bottom = getHeight();

            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(wline);
            paint.setColor(Color.LTGRAY);
            paint.setPathEffect(cornerPathEffect);
            canvas.save();
            canvas.clipRect(rectf, Region.Op.DIFFERENCE);
            canvas.drawPath(linePath, paint);
            canvas.restore();

            // 下方中部三角两侧的边框，不带圆角
            rectf.left = getWidth() / 4;
            rectf.top = getHeight() / 2;
            rectf.right = getWidth() / 2 - padding * 5;
            rectf.bottom = getHeight();

            paint.reset();
            paint.setPathEffect(null);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(wline);
            paint.setColor(Color.LTGRAY);
            canvas.save();
            canvas.clipRect(rectf);
            canvas.drawPath(linePath, paint);
            canvas.restore();

            rectf.left = getWidth() / 2 + padding * 5;
            rectf.top = getHeight() / 2;
            rectf.right = getWidth() / 4 * 3;
            rectf.bottom = getHeight();

            paint.reset();
            paint.setPathEffect(null);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(wline);
            paint.setColor(Color.LTGRAY);
            canvas.save();
            canvas.clipRect(rectf);
            canvas.drawPath(linePath, paint);
            canvas.restore();

            // 三角尖端，小圆角
            rectf.left = getWidth() / 2 - padding * 5;
            rectf.top = getHeight() / 2;
            rectf.right = getWidth() / 2 + padding * 5;
            rectf.bottom = getHeight();

            if (cornerPathEffect1 == null) {
                cornerPathEffect1 = new CornerPathEffect(padding);
            }

            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(wline);
            paint.setColor(Color.LTGRAY);
            paint.setPathEffect(cornerPathEffect1);
            canvas.save();
            canvas.clipRect(rectf);
            canvas.drawPath(linePath, paint);
            canvas.restore();
        }
    }

    /**
     * Loads a drawable, sizes it to a square of size dp and sets it as the left compound drawable.
     * A null view or resource id 0 leaves the TextView untouched.
     */
    public void setDrawableLeft(TextView textview, int drawableRes, int size) {
        Drawable drawableLeft;
        if (textview != null && drawableRes != 0x00) {

            Resources res = textview.getContext().getResources();
            drawableLeft = res.getDrawable(drawableRes);

            // Example: 18dp at density 2 gives a 36-pixel square. setCompoundDrawables uses the
            // bounds as given, so they must be set first.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, res.getDisplayMetrics());
            drawableLeft.setBounds(0, 0, w, w);
            textview.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    /**
     * Panel fade-in: scale and alpha go from 0 to 1 around the pivot set in initStyle2, taking 200
     * ms with overshoot.
     */
    private AnimatorSet createMenuExpandAnimator(View view) {
        AnimatorSet expandAnimator = new AnimatorSet().setDuration(ANIMATION_COLLAPSED_DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        OvershootInterpolator interpolator = new OvershootInterpolator();
        expandAnimator.setInterpolator(interpolator);
        expandAnimator.playTogether(scaleX, scaleY, alpha);
        return expandAnimator;
    }

    /**
     * Panel fade-out over the same 200 ms. Its start values are fixed at full size, so reversing
     * halfway jumps to 1 first.
     */
    private AnimatorSet createMenuCollapseAnimator(View view) {
        AnimatorSet collapseAnimator = new AnimatorSet().setDuration(ANIMATION_COLLAPSED_DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

        OvershootInterpolator interpolator = new OvershootInterpolator();
        collapseAnimator.setInterpolator(interpolator);
        collapseAnimator.playTogether(scaleX, scaleY, alpha);
        return collapseAnimator;
    }


    /**
     * Toggle the ActionMenu state. If it is expanded, then it will be collapsed and the other way around.
     */
    public final void toggleIfStyle2() {
        // Same sequence as toggleIfStyle1, with the single panel set standing in for the five
        // per-item sets: cancel the opposite sets, start the requested ones, toggle the rows'
        // enabled state and then flip isExpanded.
        if (isExpanded) {
            mExpandAnimation.cancel();
            mMenuExpandAnimation.cancel();
            if (!refresh) {
                mCollapseAnimation.start();
            }
            mMenuCollapseAnimation.start();

            action1.setEnabled(false);
            action2.setEnabled(false);
            action3.setEnabled(false);
            action4.setEnabled(false);
            action5.setEnabled(false);

            isExpanded = false;
        } else {
            action1.setEnabled(true);
            action2.setEnabled(true);
            action3.setEnabled(true);
            action4.setEnabled(true);
            action5.setEnabled(true);

            mCollapseAnimation.cancel();
            mMenuCollapseAnimation.cancel();

            if (!refresh) {
                mExpandAnimation.start();
            }
            mMenuExpandAnimation.start();

            isExpanded = true;
        }
    }
}
