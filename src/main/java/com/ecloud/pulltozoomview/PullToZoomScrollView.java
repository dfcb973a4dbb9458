/*
 * Turns a ScrollView into a pull-to-zoom list: dragging down at the top stretches the header area,
 * releasing shrinks it back with an animation, and ordinary scrolling shifts the header slower
 * than the content. handleStyledAttributes builds the tree inside the inner ScrollView: a
 * RelativeLayout with the zoom-view FrameLayout underneath a vertical LinearLayout that stacks the
 * header FrameLayout above the inflated content. pullHeaderToZoom stretches the header while
 * dragging, and smoothScrollToTop runs rollback, which animates back to rest and then notifies the
 * finish listener. Every resize is measured against the resting heights mHeaderHeight and
 * mZoomViewHeight, which onLayout fills in from measured sizes if no setter supplied them.
 */
package com.ecloud.pulltozoomview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * the zoom scrollview
 */
public class PullToZoomScrollView extends PullToZoomBase<ScrollView> {

    /**
     * Ease-out curve 1 + (input-1)^5: 0 maps to 0 and 1 maps to 1, but most of the change comes
     * early, e.g. input 0.5 gives f = -0.5 and a result of 1 - 0.03125 = 0.96875.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * (f * (f * (f * f)));
        }
    };
    private LinearLayout mContentContainer;
    private View mContentView;
    private FrameLayout mHeaderContainer;
    /**
     * Resting header height in pixels, used as the base for stretching, rollback and parallax; 0
     * means not yet known.
     */
    private int mHeaderHeight;// header的高度
    /**
     * Created once by the first rollback call and reused by later ones, so the duration passed in
     * first is the one kept.
     */
    ValueAnimator mRollbackAnimator;
    /**
     * Stretch ratio at the start of a rollback, read by the animator on every frame.
     */
    float mScale;
    /**
     * Set by the three header-size setters; only then is the zoom view's own height resized along
     * with the header.
     */
    private boolean isCustomHeaderHeight = false;
    private RelativeLayout mRootContainer;
    private FrameLayout mZoomViewContainer;
    private int mZoomViewHeight;// zoomView 的高度
    private OnZoomFinishedListener zoomFinishedListener;

    public PullToZoomScrollView(Context context) {
        this(context, null);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((InternalScrollView) mRootView).setOnScrollViewChangedListener(new OnScrollViewChangedListener() {

            @Override
            public void onInternalScrollChanged(int l, int t, int oldl, int oldt) {
                // Example: header 300 px, not stretched (bottom 300), scrollY 100 gives offset
                // 100, inside the range, so the header content is scrolled to -65; the content
                // moves down 65 while the container moves up 100, a net rise of only 35.
                if (isPullToZoomEnabled() && isParallax()) {
                    // header的高度 - header底部的位置
                    int relativeToTop = mHeaderHeight - mHeaderContainer.getBottom();
                    // RootView的ScrollY + 上面的差值
                    float offsetToTop = mRootView.getScrollY() + relativeToTop;
                    // Once the header is fully scrolled out or back at rest, its content offset is
                    // reset, but only if it isn't already 0.
                    if (offsetToTop > 0 && offsetToTop < mHeaderHeight) { // 没有完全移出去，按0.65的比例移动header
                        int f = (int) (0.65 * offsetToTop);
                        mHeaderContainer.scrollTo(0, -f);
                    } else if (mHeaderContainer.getScrollY() != 0) {
                        mHeaderContainer.scrollTo(0, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void pullHeaderToZoom(int scrollValue) {
        // A running rollback would overwrite the height the drag is setting; end() jumps it to its
        // last frame and also fires onAnimationEnd, so the finish listener runs here too.
        if (mRollbackAnimator != null && mRollbackAnimator.isRunning()) {
            mRollbackAnimator.end();
        }
        ViewGroup.LayoutParams localLayoutParams = mHeaderContainer.getLayoutParams();
        // The sign of scrollValue is dropped, e.g. -120 with a 300 px header gives 420.
        localLayoutParams.height = Math.abs(scrollValue) + mHeaderHeight;
        mHeaderContainer.setLayoutParams(localLayoutParams);
        if (isCustomHeaderHeight) {
            ViewGroup.LayoutParams zoomLayoutParams = mZoomView.getLayoutParams();
            zoomLayoutParams.height = Math.abs(scrollValue) + mZoomViewHeight;
            mZoomView.setLayoutParams(zoomLayoutParams);
        }
    }

    @Override
    public void setHideHeader(boolean isHideHeader) {
        // Acts only on a real change and only after handleStyledAttributes has built the
        // containers; the superclass records the flag.
        if (isHideHeader != this.isHideHeader() && mHeaderContainer != null) {
            super.setHideHeader(isHideHeader);
            if (isHideHeader) {
                mHeaderContainer.setVisibility(View.GONE);
            } else {
                mHeaderContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        if (mHeaderContainer != null && headerView != null) {
            mHeaderContainer.removeAllViews();
            // 设置头布局
            mHeaderView = headerView;
            // addView throws for a view that already has a parent, so the zoom view is added only
            // if it is still detached.
            if (mZoomView != null && mZoomView.getParent() == null) {
                // The zoom view lives in its own container, which the root draws beneath the
                // content and header.
                mZoomViewContainer.addView(mZoomView);
            }
            mHeaderContainer.addView(mHeaderView);
        }
    }

    @Override
    public void setZoomView(View zoomView) {
        // Both containers are cleared and the header re-added, so the header container ends up
        // holding only the header; calls made before the containers exist are ignored.
        if (mHeaderContainer != null && zoomView != null) {
            mHeaderContainer.removeAllViews();
            mZoomViewContainer.removeAllViews();
            mZoomView = zoomView;
            mZoomViewContainer.addView(mZoomView);
            if (mHeaderView != null) {
                mHeaderContainer.addView(mHeaderView);
            }
        }
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        // Using InternalScrollView lets the constructor's listener receive every scroll change for
        // the parallax effect.
        return new InternalScrollView(context, attrs);
    }

    @Override
    protected void smoothScrollToTop() {
        this.rollback(200L);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull can start to zoom only when the list is scrolled fully to the top.
        return mRootView.getScrollY() == 0;
    }

    @Override
    public void handleStyledAttributes(AttributeSet attrs) {
        // 根布局容器
        mRootContainer = new RelativeLayout(getContext());

        // 内容布局容器
        mContentContainer = new LinearLayout(getContext());
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContentContainer.setLayoutParams(contentLayoutParams);

        // zoomview容器
        mZoomViewContainer = new FrameLayout(getContext());
        // The zoom container is added to the RelativeLayout before the content column, so it is
        // drawn beneath the header and content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mZoomViewContainer.setLayoutParams(layoutParams);

        // 头布局容器
        mHeaderContainer = new FrameLayout(getContext());
        mHeaderContainer.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        if (mZoomView != null) {
            mZoomViewContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            mHeaderContainer.addView(mHeaderView);
        }

        // 拿到contentView
        int contentViewResId = attrs.getAttributeResourceValue("http://com.ecloud.pulltozoomview/PullToZoomView", "contentView", 0);
        if (contentViewResId > 0) {
            mContentView = LayoutInflater.from(getContext()).inflate(contentViewResId, null, false);
        }

        // 添加到相应容器
        mContentContainer.addView(mHeaderContainer);
        if (mContentView != null) {
            mContentContainer.addView(mContentView);
        }
        mRootContainer.addView(mZoomViewContainer);
        mRootContainer.addView(mContentContainer);

        // Without this, a stretched header or zoom view would be clipped at its parent's bounds.
        mRootContainer.setClipChildren(false);
        mHeaderContainer.setClipChildren(false);

        // The RelativeLayout becomes the ScrollView's single child.
        mRootView.addView(mRootContainer);
    }

    /**
     * 修改头布局的尺寸
     *
     * @param width  宽
     * @param height 高
     */
    public void setHeaderViewSize(int width, int height) {
        if (mHeaderContainer != null) {
            Object localObject = mHeaderContainer.getLayoutParams();
            // The container has no layout params until it is attached to a parent, so new ones are
            // made in that case.
            if (localObject == null) {
                localObject = new ViewGroup.LayoutParams(width, height);
            }
            ((ViewGroup.LayoutParams) localObject).width = width;
            ((ViewGroup.LayoutParams) localObject).height = height;
            // 设定容器的参数
            mHeaderContainer.setLayoutParams((ViewGroup.LayoutParams) localObject);
            // Updating the resting height makes later stretches and rollbacks start from the new
            // size.
            mHeaderHeight = height;
            isCustomHeaderHeight = true;
        }
    }

    /**
     * 自定义头布局的LayoutParams
     *
     * @param headerLayoutParams 布局参数
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams headerLayoutParams) {
        if (mHeaderContainer != null) {
            mHeaderContainer.setLayoutParams(headerLayoutParams);
            mHeaderHeight = headerLayoutParams.height;
            isCustomHeaderHeight = true;
        }
    }

    /**
     * 设置HeaderHeight
     *
     * @param heightDpValue 头布局的高度
     */
    public void setHeaderHeight(int heightDpValue) {
        if (mHeaderContainer != null) {
            DisplayMetrics localDisplayMetrics = getContext().getResources().getDisplayMetrics();// 获取屏幕度量
            // Converts dp to pixels, e.g. 200 dp at density 3.0 gives 600 px; the width is set to
            // the full screen width.
            int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDpValue, localDisplayMetrics);
            LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(localDisplayMetrics.widthPixels, heightInPx);
            mHeaderContainer.setLayoutParams(headerLayoutParams);
            mHeaderHeight = headerLayoutParams.height;
            isCustomHeaderHeight = true;
        }
    }

    /**
     * Sizes the zoom container in pixels from a dp value and records it as the zoom view's resting
     * height; unlike the header setters, it leaves isCustomHeaderHeight unchanged.
     */
    public void setZoomViewHeight(int heightDpValue) {
        if (mZoomViewContainer != null) {
            DisplayMetrics localDisplayMetrics = getContext().getResources().getDisplayMetrics();// 获取屏幕度量
            int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDpValue, localDisplayMetrics);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(localDisplayMetrics.widthPixels, heightInPx);
            mZoomViewContainer.setLayoutParams(layoutParams);
            mZoomViewHeight = layoutParams.height;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A value of 0 marks a height as unknown; both are then taken from measured sizes, and
        // only when a zoom view is set.
        if (mHeaderHeight == 0 && mZoomView != null) {
            mHeaderHeight = mHeaderContainer.getHeight();
        }
        if (mZoomViewHeight == 0 && mZoomView != null) {
            mZoomViewHeight = mZoomView.getHeight();
        }
    }

    public void setOnZoomFinishedListener(OnZoomFinishedListener listener) {
        zoomFinishedListener = listener;
    }

    public void rollback(long smoothScrollDuration) {
        // Since the header container is the first child at the top of the content column, its
        // bottom is its current height, e.g. 420 / 300 gives a scale of 1.4.
        mScale = (float) mHeaderContainer.getBottom() / mHeaderHeight;
        if (mRollbackAnimator == null) {
            mRollbackAnimator = ValueAnimator.ofFloat(0, 1.0F);
            mRollbackAnimator.setDuration(smoothScrollDuration);
            mRollbackAnimator.setStartDelay(0L);
            mRollbackAnimator.setInterpolator(new LinearInterpolator());
            mRollbackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // f falls from mScale to 1.0, e.g. scale 1.4 at fraction 0.5 gives 1.4 - 0.4 *
                    // 0.96875 = 1.0125, a 303 px header for a 300 px rest.
                    float f = mScale - (mScale - 1.0F) * sInterpolator.getInterpolation(fraction);
                    ViewGroup.LayoutParams localLayoutParams = mHeaderContainer.getLayoutParams();
                    // Frames are applied only while f is above 1, so a header at or below its rest
                    // height is left alone.
                    if (f > 1.0F) {
                        localLayoutParams.height = (int) (mHeaderHeight * f);
                        mHeaderContainer.setLayoutParams(localLayoutParams);
                        if (isCustomHeaderHeight) {
                            ViewGroup.LayoutParams zoomLayoutParams = mZoomView.getLayoutParams();
                            int targetZoomHeight = (int) (mZoomViewHeight * f);
                            // The rollback only ever shrinks the zoom view toward its scaled
                            // height and never enlarges it.
                            if (zoomLayoutParams.height > targetZoomHeight)
                                zoomLayoutParams.height = targetZoomHeight;
                            mZoomView.setLayoutParams(zoomLayoutParams);
                        }
                    }
                }
            });
            mRollbackAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                // Also runs when pullHeaderToZoom ends a rollback early with end().
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (zoomFinishedListener != null) {
                        zoomFinishedListener.onZoomFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

            });
        }
        mRollbackAnimator.start();
    }

    protected interface OnScrollViewChangedListener {
        void onInternalScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnZoomFinishedListener {
        void onZoomFinished();
    }

    /**
     * Forwards every scroll change, after the ScrollView's own handling, to the one listener
     * registered on it.
     */
    protected class InternalScrollView extends ScrollView {
        private PullToZoomScrollView.OnScrollViewChangedListener onScrollViewChangedListener;

        public InternalScrollView(Context context) {
            this(context, null);
        }

        public InternalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnScrollViewChangedListener(PullToZoomScrollView.OnScrollViewChangedListener onScrollViewChangedListener) {
            this.onScrollViewChangedListener = onScrollViewChangedListener;
        }

        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (onScrollViewChangedListener != null) {
                this.onScrollViewChangedListener.onInternalScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
