// Stand-in for PullToZoomView's com.ecloud.pulltozoomview.PullToZoomBase: the pull-down gesture that zooms the header of a scrolling view.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds the root view the subclass creates. The XML attributes zoomView and headerView (namespace
 * {@value #NAMESPACE}) name layouts that are inflated before handleStyledAttributes runs. While
 * the root view is ready for a pull, dragging down hands half the distance to pullHeaderToZoom
 * (as a negative value); letting go calls smoothScrollToTop.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {
    static final String NAMESPACE = "http://com.ecloud.pulltozoomview/PullToZoomView";
    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected View mZoomView;
    protected View mHeaderView;

    /**
     * Always true in this stub, which has no setter for it, so the pull can never be switched off;
     * in the library, setZoomEnabled(false) turns the zoom off.
     */
    private boolean isZoomEnabled = true;
    /**
     * Only setParallax changes this here; the library also reads it from the isHeaderParallax XML
     * attribute.
     */
    private boolean isParallax = true;
    private boolean isHideHeader = false;
    private boolean isBeingDragged;
    private boolean isZooming;
    private float initialY, lastY, lastX;
    private final int touchSlop;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = createRootView(context, attrs);
        if (attrs != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int zoomViewResId = attrs.getAttributeResourceValue(NAMESPACE, "zoomView", 0);
            if (zoomViewResId > 0) {
                mZoomView = inflater.inflate(zoomViewResId, null, false);
            }
            int headerViewResId = attrs.getAttributeResourceValue(NAMESPACE, "headerView", 0);
            if (headerViewResId > 0) {
                mHeaderView = inflater.inflate(headerViewResId, null, false);
            }
            handleStyledAttributes(attrs);
        }
        addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public T getPullRootView() {
        return mRootView;
    }

    public boolean isPullToZoomEnabled() {
        return isZoomEnabled;
    }

    public boolean isParallax() {
        return isParallax;
    }

    public void setParallax(boolean isParallax) {
        this.isParallax = isParallax;
    }

    public boolean isHideHeader() {
        return isHideHeader;
    }

    public void setHideHeader(boolean isHideHeader) {
        this.isHideHeader = isHideHeader;
    }

    public abstract void setHeaderView(View headerView);

    public abstract void setZoomView(View zoomView);

    protected abstract void pullHeaderToZoom(int newScrollValue);

    protected abstract T createRootView(Context context, AttributeSet attrs);

    protected abstract void smoothScrollToTop();

    protected abstract boolean isReadyForPullStart();

    protected abstract void handleStyledAttributes(AttributeSet attrs);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPullStart()) {
                initialY = lastY = event.getY();
                lastX = event.getX();
                isBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && isReadyForPullStart()) {
            float dy = event.getY() - lastY;
            float dx = event.getX() - lastX;
            // only a downward pull that is clearly vertical starts the zoom
            if (dy > touchSlop && dy > Math.abs(dx)) {
                lastY = event.getY();
                lastX = event.getX();
                isBeingDragged = true;
            }
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    initialY = lastY = event.getY();
                    lastX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the library, whose onTouchEvent only carries on a drag that
                // onInterceptTouchEvent began, this stub also begins one here once the finger is
                // more than the touch slop below where it went down.
                if (!isBeingDragged && isReadyForPullStart() && event.getY() - initialY > touchSlop) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    lastY = event.getY();
                    lastX = event.getX();
                    // No pull-zoom listener is told of this value or of the release, as the
                    // library's OnPullZoomListener would be; a 100 px pull gives -50 here.
                    pullHeaderToZoom(Math.round(Math.min(initialY - lastY, 0) / FRICTION));
                    isZooming = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (isZooming) {
                        smoothScrollToTop();
                        isZooming = false;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
