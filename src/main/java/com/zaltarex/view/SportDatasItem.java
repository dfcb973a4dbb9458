/*
 * Builds a fixed layout of child views in code: a 28dp left icon, a horizontal LinearLayout
 * holding three weighted text columns, and a 20dp right icon that starts as an arrow. All children
 * are created and added in init, and the public methods only change those children, so they can be
 * called any time after construction. The right icon can hold a pair of drawables, and
 * setRightIconIndex chooses which one is shown. The centre and right texts use a font loaded from
 * the app's assets.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class SportDatasItem extends FrameLayout {
	
    private LinearLayout mRoot;
    private TextView mLeftText;
    private TextView mCenterText;
    private TextView mRigthText;
    private ImageView mLeftIcon;
    private ImageView mRightIcon;
    /**
     * Row height in pixels; 50dp from init until setItemHeight changes it.
     */
    private int mItemHeight;
    private int mLeftIconRes = 0;
    private Drawable mRightIconDrawable = null;
    /**
     * Second drawable that setRightIconIndex can show; setRightIcon(int) sets it to the same
     * drawable as mRightIconDrawable.
     */
    private Drawable mRightIconDrawable2 = null;
    /**
     * Size in sp, applied to all three texts in init and replaced by setTextSize.
     */
    private int mTextSize = 14;
    private int mTextColor = 0xffffd600;
    
    public SportDatasItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    public SportDatasItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public SportDatasItem(Context context) {
        super(context);
        init(null);
    }
    
    /**
     * Converts dp to pixels with the context's display metrics; callers cast the float result to
     * int, dropping the fraction.
     */
    private final float dp2px(int val) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getContext().getResources().getDisplayMetrics());
    }
    
    
    private void init(AttributeSet attrs) {
        int paddingVal = (int)dp2px(4);
        
        mItemHeight          = (int)dp2px(50);
        mLeftIcon            = new ImageView(getContext());
        // The left icon is 28dp square with 4dp padding on each side, leaving a 20dp area in which
        // CENTER_INSIDE scales the image down only if it is larger.
        FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams((int)dp2px(28), (int)dp2px(28));
        lp0.gravity          = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        lp0.leftMargin       = (int)dp2px(8);
        mLeftIcon.setLayoutParams(lp0);
        mLeftIcon.setScaleType(ScaleType.CENTER_INSIDE);
        mLeftIcon.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
        if (mLeftIconRes != 0) {
            mLeftIcon.setImageResource(mLeftIconRes);            
        }
        
        
        
        mRoot                = new LinearLayout(getContext());
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
        // These margins keep the texts clear of the icons: the left icon ends at 8 + 28 = 36dp and
        // the row starts at 42dp, while the right icon begins 10 + 20 = 30dp from the edge and the
        // row ends 40dp from it.
        lp1.leftMargin       = (int)dp2px(42);
        lp1.rightMargin      = (int)dp2px(40);
        mRoot.setLayoutParams(lp1);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        // The row is added before both icons, so in this FrameLayout the icons are drawn on top of
        // it.
        addView(mRoot);
        
        mLeftText =  new TextView(getContext());
        // Zero width with weights 4, 5 and 5 splits the row width among the three texts; a 280px
        // row gives 80, 100 and 100px.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp2.gravity          = Gravity.CENTER_VERTICAL ;
        lp2.weight           = 4;
        
        mLeftText.setLayoutParams(lp2);
        mLeftText.setTextColor(mTextColor);
        mLeftText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        // Only the left text is cut with an ellipsis at its end; the right text is held to one
        // line, and the centre text may wrap.
        mLeftText.setSingleLine();
        mLeftText.setEllipsize(TruncateAt.END);
        mLeftText.setText("");
        
        mCenterText = new TextView(getContext());
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0,  LayoutParams.WRAP_CONTENT);
        
        lp3.gravity          = Gravity.CENTER_VERTICAL ;
        lp3.weight           = 5;
        mCenterText.setLayoutParams(lp3);
        mCenterText.setTextColor(mTextColor);
        mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mCenterText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        
        mRigthText = new TextView(getContext());
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp4.gravity          = Gravity.CENTER_VERTICAL ;
        lp4.weight           = 5;
        mRigthText.setLayoutParams(lp4);
        mRigthText.setTextColor(mTextColor);
        mRigthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        mRigthText.setSingleLine();
        mRigthText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        
        mRightIcon = new ImageView(getContext());
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams((int)dp2px(20), (int)dp2px(20));
        lp5.gravity          = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        lp5.rightMargin      = (int)dp2px(10);
        mRightIcon.setLayoutParams(lp5);
        mRightIcon.setScaleType(ScaleType.CENTER_INSIDE);
        mRightIcon.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
        // The arrow resource stays as the right icon until a setRightIcon call replaces it.
        mRightIcon.setImageResource(R.drawable.to_right_arrow);
        
        addView(mLeftIcon);
        
        mRoot.addView(mLeftText);
        mRoot.addView(mCenterText);
        mRoot.addView(mRigthText);
        addView(mRightIcon);
        
        
        // The font is loaded from the assets folder each time the view is constructed.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/square.ttf");
        mCenterText.setTypeface(typeFace);
        mRigthText.setTypeface(typeFace);
    }
    
    public void setLeftIcon(int resId) {
        // A resource id of 0 is ignored and the current image kept; the Drawable overload below
        // likewise ignores null.
        if (resId != 0) {
            mLeftIconRes = resId;
            mLeftIcon.setImageResource(mLeftIconRes);            
        }
    }
    
    public void setLeftIcon(Drawable drawable) {
        if (drawable != null) {
			mLeftIcon.setImageDrawable(drawable);
        }
    }
    public void setLeftIconColor(int color){
       Drawable drawable =  mLeftIcon.getDrawable();
       if(drawable != null){
    	   // SRC_ATOP paints the colour over the drawable's opaque pixels while keeping its alpha,
    	   // so the icon's shape is tinted; nothing happens if no image is set yet.
    	   drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    	   mLeftIcon.setImageDrawable(drawable);
       }
    }
    
    public void setRightIconColor(int color){
    	   Drawable drawable =  mRightIcon.getDrawable();
    	   if(drawable != null){
    		   drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        	   mRightIcon.setImageDrawable(drawable);
    	   }
    }
    
    public void setRightIcon(int resId) {
    	mRightIconDrawable = getResources().getDrawable(resId);
    	// Both slots get the same drawable, so setRightIconIndex shows it whatever index is
    	// passed.
    	mRightIconDrawable2 = mRightIconDrawable;
    	mRightIcon.setImageDrawable(mRightIconDrawable);
    }

    public void setRightIcon(Drawable drawable, Drawable drawable2) {
    	mRightIconDrawable = drawable;
    	mRightIconDrawable2 = drawable2;
        mRightIcon.setImageDrawable(mRightIconDrawable);
    }
    
    public void setRightIconIndex(int index) {
    	// Index 1 shows the first drawable; any other value shows the second.
    	if(index ==1){
    		mRightIcon.setImageDrawable(mRightIconDrawable);
    	}else{
    		mRightIcon.setImageDrawable(mRightIconDrawable2);
    	}
    	
    }
    
    public void setRightIcon(Drawable drawable) {
        // Changes only the shown image, not the stored pair, so a later setRightIconIndex brings a
        // drawable from the pair back.
        mRightIcon.setImageDrawable(drawable);
    }
    
    public void setLeftText(CharSequence text) {
        mLeftText.setText(text);
    }
    
    public void setLeftTextColor(int color){
    	mLeftText.setTextColor(color);
    }
    
    public void setLeftText(int resId) {
        mLeftText.setText(resId);
    }
    
    public void setCenterText(CharSequence text) {
        mCenterText.setText(text);
    }
    
    public void setRightText(CharSequence text) {
        mRigthText.setText(text);
    }
    
    public void setTextSize(int size) {
        // The size is in sp and is applied to all three texts together.
        mTextSize = size;
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mRigthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
    
    public void setTextColor(int color) {
        mTextColor = color;
        mLeftText.setTextColor(color);
        mCenterText.setTextColor(color);
        mRigthText.setTextColor(color);
    }
    
    public CharSequence getLeftText(){
    	return mLeftText.getText();
    }
    
    public void setItemHeight(int height) {
        // Takes dp; the row's margins are also reset to 50dp on both sides, wider than the 42dp
        // and 40dp set in init.
        mItemHeight = (int)dp2px(height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.mRoot.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
        } else {
            lp.height = mItemHeight;
        }
        lp.leftMargin = (int)dp2px(50);
        lp.rightMargin = (int)dp2px(50);
        this.mRoot.setLayoutParams(lp);
    }
    
    public void setRightIconClickListener(View.OnClickListener listener) {
        mRightIcon.setOnClickListener(listener);
    }

    public void setRightIconVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE; the row's margins stay as they are, so hiding the
        // icon does not widen the texts.
        mRightIcon.setVisibility(visibility);
    }
    
}
