// Stand-in for the image slider library's PagerIndicator: one dot per slide, the current one filled.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

    public enum Style { Fill, Stroke }

    private ViewPager pager;
    private int selectedColor = 0xffffb400;
    private int unselectedColor = 0xff888888;
    private Style selectedStyle = Style.Fill;
    private Style unselectedStyle = Style.Fill;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to LinearLayout, so this stub keeps its built-in colours, 8 dp dots
     * and Fill style, while the library's indicator reads its own size, colour and shape
     * attributes from them.
     */
    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setUnSelectedColor(int color) {
        unselectedColor = color;
        redraw();
    }

    public void setIndicatorStyle(Style selected, Style unselected) {
        selectedStyle = selected;
        unselectedStyle = unselected;
        redraw();
    }

    void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                redraw();
            }
        });
        redraw();
    }

    void redraw() {
        removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            boolean selected = i == pager.getCurrentItem();
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            int color = selected ? selectedColor : unselectedColor;
            if ((selected ? selectedStyle : unselectedStyle) == Style.Fill) {
                dot.setColor(color);
            } else {
                dot.setStroke(size / 6 + 1, color);
            }
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(view, lp);
        }
    }
}
