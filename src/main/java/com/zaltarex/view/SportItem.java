/*
 * Builds a list row entirely in code, with no layout resource. A FrameLayout holds a 30dp icon
 * pinned to each side with 10dp margins. Between the icons sits a horizontal LinearLayout, inset
 * 50dp on both sides, whose name and data text share its width 3 to 2. The setters only reach into
 * these child views, so init must run first, and every constructor ensures it does. The right icon
 * keeps two drawables, and setRightIconIndex swaps which one is shown, which lets SportListView
 * highlight its top row. Text size and color are held in fields and pushed to all three text views
 * together.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SportItem extends FrameLayout {

    private ImageView mLeftIcon;
    private TextView mNameText;
    private TextView mTimeText;
    private TextView mDataText;
    private ImageView mRightIcon;

    private LinearLayout mRoot;

    private int mLeftIconRes = 0;
    /**
     * Pair switched by setRightIconIndex: index 1 shows mRightIconDrawable, and any other index
     * shows mRightIconDrawable2.
     */
    private Drawable mRightIconDrawable = null;
    private Drawable mRightIconDrawable2 = null;

    /**
     * Size is in sp and color is ARGB; both are applied to the text views in init and again by
     * setTextSize and setTextColor.
     */
    private int mTextSize = 14;
    private int mTextColor = 0xFFFFD600;

    private int mItemHeight;

    public SportItem(Context context) {
        super(context);
        init(null);
    }

    public SportItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SportItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Scales a dp value by the screen density, e.g. 50dp becomes 100px at density 2; callers cast
     * the float to int, which drops any fraction.
     */
    private final float dp2px(int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources().getDisplayMetrics());
    }

    private void init(AttributeSet attrs) {
        int dp4 = (int) dp2px(4);
        mItemHeight = (int) dp2px(50);

        FrameLayout.LayoutParams lp = null;
        mLeftIcon = new ImageView(getContext());
        lp = new FrameLayout.LayoutParams((int) dp2px(30), (int) dp2px(30));
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        lp.leftMargin = (int) dp2px(10);
        mLeftIcon.setLayoutParams(lp);
        mLeftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mLeftIcon.setPadding(dp4,dp4,dp4,dp4);
        if(mLeftIconRes != 0)
            mLeftIcon.setImageResource(mLeftIconRes);

        mRoot = new LinearLayout(getContext());
        // -1 is MATCH_PARENT; the 50dp side margins keep the text strip clear of the two 30dp
        // icons plus their 10dp margins.
        lp = new FrameLayout.LayoutParams(-1, mItemHeight);
        lp.leftMargin = (int) dp2px(50);
        lp.rightMargin = (int) dp2px(50);
        mRoot.setLayoutParams(lp);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRoot);

        LinearLayout.LayoutParams tremp = null;
        mNameText = new TextView(getContext());
        // Zero width with weights makes the LinearLayout split its free width by weight, so with
        // name at 3 and data at 2 the name gets 3/5.
        tremp = new LinearLayout.LayoutParams(0, -2);
        tremp.gravity = Gravity.CENTER_VERTICAL;
        tremp.weight = 3;
        mNameText.setLayoutParams(tremp);
        mNameText.setTextColor(mTextColor);
        mNameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        // A single line with an end ellipsis keeps a long name from growing the row past its fixed
        // height.
        mNameText.setSingleLine();
        mNameText.setEllipsize(TextUtils.TruncateAt.END);
        mNameText.setText("");

        mTimeText = new TextView(getContext());
        tremp = new LinearLayout.LayoutParams(0, -2);
        tremp.gravity = Gravity.CENTER_VERTICAL;
        tremp.weight = 1;
        mTimeText.setLayoutParams(tremp);
        mTimeText.setTextColor(mTextColor);
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mTimeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        mDataText = new TextView(getContext());
        tremp = new LinearLayout.LayoutParams(0, -2);
        tremp.gravity = Gravity.CENTER_VERTICAL;
        tremp.weight = 2;
        mDataText.setLayoutParams(tremp);
        mDataText.setTextColor(mTextColor);
        mDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mDataText.setSingleLine();
        mDataText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        mRightIcon = new ImageView(getContext());
        lp = new FrameLayout.LayoutParams((int) dp2px(30), (int) dp2px(30));
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        lp.rightMargin = (int) dp2px(10);
        mRightIcon.setLayoutParams(lp);
        mRightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRightIcon.setPadding(dp4,dp4,dp4,dp4);

        // In a FrameLayout, the order of addView sets the drawing order: mRoot was added first, so
        // the icons draw on top of it where they overlap.
        addView(mLeftIcon);
        mRoot.addView(mNameText);
        mRoot.addView(mDataText);
        addView(mRightIcon);

        // The font must exist in the app's assets, since createFromAsset throws when it cannot
        // load it; only the time and data text use this face.
        Typeface typeFace =Typeface.createFromAsset(getContext().getAssets(),"fonts/square.ttf");
        mTimeText.setTypeface(typeFace);
        mDataText.setTypeface(typeFace);
    }

    public void setLeftIcon(int r) {
        // Zero is ignored so the current image stays; a nonzero id is also kept in mLeftIconRes.
        if(r != 0) {
            mLeftIconRes = r;
            mLeftIcon.setImageResource(mLeftIconRes);
        }
    }

    public void setLeftIcon(Drawable icon) {
        if(icon != null)
            mLeftIcon.setImageDrawable(icon);
    }

    public void setLeftIconColor(int color) {
        Drawable icon = mLeftIcon.getDrawable();
        if (icon != null) {
            // SRC_ATOP paints the color over only the drawable's non-transparent pixels, so the
            // icon keeps its shape and takes the new color; the filter is set on the drawable
            // object itself. With no drawable this does nothing.
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            mLeftIcon.setImageDrawable(icon);
        }
    }

    public void setRightIconColor(int color) {
        Drawable icon = mRightIcon.getDrawable();
        if (icon != null) {
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            mRightIcon.setImageDrawable(icon);
        }
    }

    public void setRightIcon(int r) {
        // Both slots get the same drawable, so later setRightIconIndex calls show this icon
        // whatever the index.
        mRightIconDrawable = getResources().getDrawable(r);
        mRightIconDrawable2 = mRightIconDrawable;
        mRightIcon.setImageDrawable(mRightIconDrawable);
    }

    public void setRightIcon(Drawable d1, Drawable d2) {
        mRightIconDrawable = d1;
        mRightIconDrawable2 = d2;
        mRightIcon.setImageDrawable(mRightIconDrawable);
    }

    public void setRightIconIndex(int index) {
        // Only 1 selects the first drawable; 0, 2 or any other value selects the second, and if
        // that slot is null the icon is cleared.
        if (index == 1) {
            mRightIcon.setImageDrawable(mRightIconDrawable);
        } else {
            mRightIcon.setImageDrawable(mRightIconDrawable2);
        }
    }

    /**
     * Shows r without touching the stored pair, so a later setRightIconIndex call replaces it with
     * one of those.
     */
    public void setRightIcon(Drawable r) {
        mRightIcon.setImageDrawable(r);
    }

    public void setNameText(CharSequence t) {
        mNameText.setText(t);
    }

    public void setNameText(int t) {
        mNameText.setText(t);
    }

    public void setTimeText(CharSequence t){
        mTimeText.setText(t);
    }

    public void setDataText(CharSequence t) {
        mDataText.setText(t);
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        mNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        mNameText.setTextColor(mTextColor);
        mTimeText.setTextColor(mTextColor);
        mDataText.setTextColor(mTextColor);
    }

    /**
     * Returns only the name text; the time and data text are not included.
     */
    public CharSequence getText() {
        return mNameText.getText();
    }

    public void setItemHeight (int height) {
        // height is in dp, e.g. 60 gives 120px at density 2.
        mItemHeight = (int) dp2px(height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mRoot.getLayoutParams();
        if(lp == null) {
            lp = new FrameLayout.LayoutParams(-1, mItemHeight);
        } else {
            lp.height = mItemHeight;
        }
        // The margins are set in both branches, so a fresh LayoutParams made when none exists
        // still keeps the text strip clear of the icons.
        lp.leftMargin = (int) dp2px(50);
        lp.rightMargin = (int) dp2px(50);
        mRoot.setLayoutParams(lp);
    }

    public void setRightIconClickListener(View.OnClickListener l) {
        mRightIcon.setOnClickListener(l);
    }

    public void setRightIconVisibility(int v) {
        mRightIcon.setVisibility(v);
    }
}
