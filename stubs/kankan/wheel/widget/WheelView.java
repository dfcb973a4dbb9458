// Stand-in for android-wheel's kankan.wheel.widget.WheelView: a column of rows around the current item, moved by dragging or tapping.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Shows visibleItems rows with the current item in the middle. Dragging by one row height moves
 * one item; a tap above or below the middle row moves one item that way. A cyclic wheel wraps
 * around at both ends.
 */
public class WheelView extends LinearLayout {
    private NumericWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private OnWheelChangedListener listener;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(count, 1);
        rebuild();
    }

    /** The current index stays as it was. */
    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is ignored otherwise. The row is
     * shown at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            if (listener != null) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /**
     * Every row is rebuilt here as a fresh child view each time the item, adapter or settings
     * change, unlike android-wheel, whose WheelView extends View and draws its items itself.
     */
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adapter.getItemHeight(),
                getResources().getDisplayMetrics());
        int half = visibleItems / 2;
        for (int row = -half; row < visibleItems - half; row++) {
            int index = currentItem + row;
            if ((index < 0 || index >= count) && cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            addView(adapter.getItemView(index >= 0 && index < count ? index : -1, row == 0),
                    new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    private int rowHeight() {
        return getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight()
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adapter.getItemHeight(), getResources().getDisplayMetrics());
    }

    /** Moves by delta items, stopping at the ends of a wheel that is not cyclic. */
    private void moveBy(int delta) {
        int count = adapter.getItemsCount();
        int target = currentItem + delta;
        if (!cyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        setCurrentItem(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        int step = Math.max(rowHeight(), 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int rows = (int) ((event.getY() - lastY) / step);
                if (rows != 0) {
                    dragged = true;
                    lastY += rows * step;
                    // a finger moving down brings the earlier items into the middle
                    moveBy(-rows);
                }
                return true;
            // A drag stops where the finger stops, with no fling or momentum, unlike
            // android-wheel, which keeps a flung wheel turning and then settles it on an item.
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    int middleTop = (visibleItems / 2) * step;
                    if (event.getY() < middleTop) {
                        moveBy(-1);
                    } else if (event.getY() >= middleTop + step) {
                        moveBy(1);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
