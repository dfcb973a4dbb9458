/*
 * A ListView that listens to its own scroll events and reshapes them for callers. It fades the
 * visible rows by position and reports an alpha from 0 to 255 as a header scrolls away. It also
 * tracks whether the user is scrolling up or down and says when the end of the list comes into
 * view. When scrolling stops with no finger down, it snaps so that no row is left partly hidden at
 * the top. It registers itself with the base class as scroll listener and forwards each callback,
 * after its own work, to any listener set through setOnScrollListener.
 */
package com.zaltarex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class SportListView extends ListView implements AbsListView.OnScrollListener, Runnable {

    /**
     * Direction codes passed to OnScrollOritentionChangedListener; 0 means the last onScroll saw
     * no movement.
     */
    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = 2;
    
    /**
     * mLastFirstVisibleItem is -1 until the first onScroll that has children; mLastTopY uses
     * MIN_VALUE to mean no top offset has been recorded yet for the current first item.
     */
    private int mLastScrollOritention = 0;
    private int mLastFirstVisibleItem = -1;
    private int mLastTopY = Integer.MIN_VALUE;
    private boolean mLastItemVisible;

    private View headerView;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private OnScrollOritentionChangedListener mScrollOritentionChangedListener;
    private OnScrollListener mOnScrollListener;
    private OnAlphaChangedListener onAlphaChangedListener;
    
    /**
     * autofix is false while a finger is down, so a scroll that goes idle under the finger is not
     * snapped; distance holds the pending snap in pixels until run uses it.
     */
    private boolean autofix = true;
    private int distance = 0;

    public SportListView(Context context) {
        super(context);
        init();
    }

    public SportListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SportListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private
    final void init() {
        // This must call super, because the public setOnScrollListener is overridden to only store
        // the caller's listener and calling it here would not register this class.
        super.setOnScrollListener(this);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        // Kept so onScroll can tell whether the header is the first visible child and onNewScroll
        // can use its height; only the most recently added header is kept.
        headerView = v;
    }

    public void setOnScrollOritentionListener(OnScrollOritentionChangedListener l) {
        mScrollOritentionChangedListener = l;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            autofix = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            autofix = true;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * Styles children by their index among the visible children, not by adapter position. The top
     * child gets full alpha, the yellow color and the second right icon. The next children fade to
     * 0.75, then 0.5, then 0.25, in grey with the first right icon. Children that are not
     * SportItem only get the alpha.
     */
    private void setVisibleChildAlpha(AbsListView parent, int visibleItemCount, boolean idle) {
        for(int i = 0; i <= visibleItemCount; i++) {
            View child = parent.getChildAt(i);
            if(child != null) {
                if(i == 0) {
                    child.setAlpha(1);
                    if (child instanceof SportItem) {
                        ((SportItem) child).setLeftIconColor(0xFFFFD600);
                        ((SportItem) child).setRightIconIndex(2);
                        ((SportItem) child).setTextColor(0xFFFFD600);
                    }
                } else if(i == 1) {
                    child.setAlpha(0.75f);
                    if (child instanceof SportItem) {
                        ((SportItem) child).setLeftIconColor(0xFF666666);
                        ((SportItem) child).setRightIconIndex(1);
                        ((SportItem) child).setTextColor(0xFF666666);
                    }
                } else if(i == 2) {
                    child.setAlpha(0.5f);
                    if (child instanceof SportItem) {
                        ((SportItem) child).setLeftIconColor(0xFF666666);
                        ((SportItem) child).setRightIconIndex(1);
                        ((SportItem) child).setTextColor(0xFF666666);
                    }
                } else {
                    child.setAlpha(0.25f);
                    if (child instanceof SportItem) {
                        ((SportItem) child).setLeftIconColor(0xFF666666);
                        ((SportItem) child).setRightIconIndex(1);
                        ((SportItem) child).setTextColor(0xFF666666);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Runs on the UI thread through post; the pending distance is used once and then reset, so
        // a repeated run does nothing.
        if(distance != 0) {
            smoothScrollBy(distance, 800);
            distance = 0;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mLastItemVisible is set in onScroll, so this fires only once scrolling settles with the
        // end in view.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && null != mOnLastItemVisibleListener && mLastItemVisible) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }

        if(scrollState == SCROLL_STATE_IDLE) {
            if(autofix) {
                View top = view.getChildAt(0);
                if(top != null) {
                    int offset = top.getTop();
                    int topheight = top.getHeight();
                    // Snaps only when the top row is partly above the edge: if more than half of
                    // it is hidden, the list scrolls forward past it, else back to show all of it.
                    // With height 150, a top of -100 gives 150 - 100 + 1 = 51, and a top of -30
                    // gives -30.
                    if(offset < 0 && offset > -topheight) {
                        if(-offset > topheight / 2) {
                            distance = topheight + offset + 1;
                        } else {
                            distance = offset;
                        }
                        // Posted rather than scrolled here, so the smooth scroll starts after this
                        // state callback returns.
                        post(this);
                    }
                }
            }
            setVisibleChildAlpha(view, getLastVisiblePosition() - getFirstVisiblePosition(), true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        setVisibleChildAlpha(view, visibleItemCount, false);

        View firstVisibleItemView = null;

        // Position for the header alpha: 0 with no children, the full header height once the
        // header has left the top, else how far the header's top sits above the list edge.
        if((firstVisibleItemView = view.getChildAt(0)) == null) {
            onNewScroll(0);
        } else {
            if(headerView != null && firstVisibleItemView != headerView) {
                onNewScroll(headerView.getHeight());
            } else {
                onNewScroll(-firstVisibleItemView.getTop());
            }
        }

        if (null != mOnLastItemVisibleListener) {
            // Counts the end as visible one row early, e.g. with 20 items, first 15 and 4 visible,
            // 15 + 4 = 19 >= 19 is true; the flag is updated only while a listener is set.
            mLastItemVisible = (totalItemCount > 0)
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }

        if(firstVisibleItemView != null) {
            int scrollOritention = 0;
            // The first sighting only records the index. A smaller first index means scrolling up,
            // a larger one means down, and either resets mLastTopY for the new top item. With the
            // same top item, a falling top means the content moves up (SCROLL_DOWN), a rising top
            // means SCROLL_UP, and an equal top leaves 0.
            if(mLastFirstVisibleItem == -1) {
                mLastFirstVisibleItem = firstVisibleItem;
            } else if (mLastFirstVisibleItem > firstVisibleItem) {
                mLastFirstVisibleItem = firstVisibleItem;
                mLastTopY = Integer.MIN_VALUE;
                scrollOritention = SCROLL_UP;
            } else if (mLastFirstVisibleItem < firstVisibleItem) {
                mLastFirstVisibleItem = firstVisibleItem;
                mLastTopY = Integer.MIN_VALUE;
                scrollOritention = SCROLL_DOWN;
            } else {
                if(mLastTopY == Integer.MIN_VALUE) {
                    mLastTopY = firstVisibleItemView.getTop();
                } else if(mLastTopY > firstVisibleItemView.getTop()) {
                    mLastTopY = firstVisibleItemView.getTop();
                    scrollOritention = SCROLL_DOWN;
                } else if(mLastTopY < firstVisibleItemView.getTop()) {
                    mLastTopY = firstVisibleItemView.getTop();
                    scrollOritention = SCROLL_UP;
                }
            }

            // Fires only on a change, which includes a change to 0 when a call sees no movement.
            if (mLastScrollOritention != scrollOritention) {
                mLastScrollOritention = scrollOritention;
                if (mScrollOritentionChangedListener != null) {
                    mScrollOritentionChangedListener.onScrollOritentionChanged(mLastScrollOritention);
                }
            }
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    int mLastHeaderHeight;
    int maxAlphaChangeHeight = Integer.MAX_VALUE;

    /**
     * The fade height is the header's height, or 200dp with no header, capped by
     * maxAlphaChangeHeight and then reduced by 48dp; pos, clamped to that range, gives the alpha.
     * A 300px header at density 1 gives a fade height of 252px, and pos 126 gives 0.5 × 255 = 127.
     */
    private void onNewScroll(int pos) {
        int currHeaderHeight = dp2px(200);

        if (headerView != null) {
            currHeaderHeight = headerView.getHeight();
        }

        if (currHeaderHeight > maxAlphaChangeHeight) {
            currHeaderHeight = maxAlphaChangeHeight;
        }

        if(currHeaderHeight != mLastHeaderHeight) {
            mLastHeaderHeight = currHeaderHeight;
        }

        currHeaderHeight -= dp2px(48);
        float ratio = (float) Math.min(Math.max(pos, 0), currHeaderHeight) / currHeaderHeight;
        int newAlpha = (int) (ratio * 255);
        if (onAlphaChangedListener != null) {
            onAlphaChangedListener.onAlphaChanged(newAlpha);
        }
    }

    public final void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
        onAlphaChangedListener = listener;
    }

    /**
     * height is in dp; until this is called the cap is MAX_VALUE, so it never applies.
     */
    public void setMaxAlphaChangeHeight(int height) {
        maxAlphaChangeHeight = dp2px(height);
    }

    public static interface OnScrollOritentionChangedListener {
        public void onScrollOritentionChanged(int oritention);
    }

    public static interface OnAlphaChangedListener {
        void onAlphaChanged(int alpha);
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public final void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * 滚动到最后一项的接口
     */
    public static interface OnLastItemVisibleListener {
        public void onLastItemVisible();
    }
}
